/*
 * Request, step, status and property methods that Player and PlayerThreads implement.
 */
package com.zalvadex.player;

public interface IPlayer{
    
    void runOnce();
    
    void pStart();

    void pStop();

    void pPause();
    
    void pClose();
	void pPrepare() ;

	int getStatus();

	int getBufferStatus();
	
	void setProperty(String key,String value);
	
	String getProperty(String key);
}
