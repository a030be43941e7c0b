/*
 * Device interface the commands drive: they write requests to getOs, read replies from getIs after
 * registering a handler, and report parsed values back through setters such as setFlexTime.
 */
package com.zalvadex.commands;

import java.io.InputStream;
import java.io.OutputStream;

public interface IHEDevice {
    void sendChar(char chuj);

    void setCommnandHandler(IReceiveCommandHandler cmd);

    InputStream getIs();

    void setAd(int ad);

    int getAd();

    void setGsrStr(String gsr);

    void setGsr(int gsr);

    int getGSR();

    short getAdMode();

    void setAdMode(short adMode);

    void setFlexTime(int time, double startReceiveTime);

    OutputStream getOs();

    void flush();

    double getTConst();

    void setStartTime(long val);
}
