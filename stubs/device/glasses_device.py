#!/usr/bin/env python3
# Stand-in for the light glasses module ("PCMM") and the GSR device: a pseudo-terminal that
# answers the serial byte protocol AVS Studio, BF Online and the GSR viewer speak, and logs every
# command it receives to a file. Not part of the program; used for trying and testing it on a
# machine without the hardware.
#
# Start:  python3 stubs/device/glasses_device.py --link /tmp/ttyAVS0 --log device.log
# Then start the program with  -Dgnu.io.rxtx.SerialPorts=/tmp/ttyAVS0  (and config key isLinux
# to use gnu.io directly; without it the javax.comm stand-in hands on to gnu.io).
# Stop with SIGTERM / Ctrl-C; the link is removed.
#
# Protocol (host -> device):
#   L                      start of unlock (accepted)
#   l k3 k2 k1 k0          unlock with 32-bit key; reply '1' when key == 32589123 else '0'
#   6                      host accepts the device
#   g                      time request -> decimal ticks (9765.625 per second since 's') + LF
#   X / x                  A/D mode 0 / 1 (no reply)
#   w / W                  A/D request (mode 0 / 1) -> decimal value 0..1023 + LF, moves over time
#   i                      GSR identification -> 'g'
#   N                      free flash slots -> decimal + LF
#   n / m + 4 bytes        flash on / off time in ticks (big-endian)
#   p hi lo                PWM (light intensity)
#   c r b g                RGB colour
#   t [1|0], P [1|0]       stop / pause (optional glasses type byte)
#   r, s, S, U, u, T, 5    reset, start, resume, type CA/CC, type RGB, reset tail, keep-alive
import argparse
import math
import os
import random
import select
import signal
import sys
import time
import tty

KEY = 32589123
TICKS = 1000000000.0 / 102400.0


class Device:
    def __init__(self, fd, log, unlock_reply):
        self.fd = fd
        self.log = log
        self.unlock_reply = unlock_reply
        self.buf = bytearray()
        self.t0 = time.time()
        self.start = time.time()

    def note(self, text):
        self.log.write("%.3f %s\n" % (time.time() - self.t0, text))
        self.log.flush()

    def reply(self, data):
        os.write(self.fd, data)

    def ad_value(self, mode):
        t = time.time() - self.t0
        v = 512 + 250 * math.sin(t / 4.0) + 60 * math.sin(t * 1.7) + random.randint(-5, 5)
        if mode == 1:
            v = v / 2
        return max(0, min(1023, int(v)))

    def feed(self, data):
        self.buf.extend(data)
        while self.buf:
            used = self.step()
            if used == 0:
                break
            del self.buf[:used]

    def need(self, n):
        return len(self.buf) >= n

    def step(self):
        """Handles one command at the head of the buffer; returns bytes used, 0 if incomplete."""
        c = chr(self.buf[0])
        b = self.buf
        if c == 'l':
            if not self.need(5):
                return 0
            key = (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4]
            ok = key == KEY and self.unlock_reply == '1'
            self.note("l unlock key=%d %s" % (key, "ready" if ok else "refused"))
            self.reply(b'1' if ok else b'0')
            return 5
        if c in 'nm':
            if not self.need(5):
                return 0
            ticks = (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4]
            self.note("%s %s ticks=%d sec=%.4f" % (c, "on" if c == 'n' else "off", ticks, ticks / TICKS))
            return 5
        if c == 'p':
            if not self.need(3):
                return 0
            self.note("p pwm=%d" % ((b[1] << 8) | b[2]))
            return 3
        if c == 'c':
            if not self.need(4):
                return 0
            self.note("c rgb r=%d g=%d b=%d" % (b[1], b[3], b[2]))
            return 4
        if c in 'tP':
            if not self.need(2):
                # an optional type byte may still come; wait a moment for it
                r, _, _ = select.select([self.fd], [], [], 0.05)
                if r:
                    return 0
                self.note("%s %s" % (c, "stop" if c == 't' else "pause"))
                return 1
            arg = chr(b[1])
            if arg in '01':
                self.note("%s %s type=%s" % (c, "stop" if c == 't' else "pause", arg))
                return 2
            self.note("%s %s" % (c, "stop" if c == 't' else "pause"))
            return 1
        if c == 'g':
            ticks = int((time.time() - self.start) * TICKS)
            self.note("g time -> %d" % ticks)
            self.reply(b"%d\n" % ticks)
            return 1
        if c in 'wW':
            v = self.ad_value(0 if c == 'w' else 1)
            self.note("%s ad -> %d" % (c, v))
            self.reply(b"%d\n" % v)
            return 1
        if c == 'i':
            self.note("i identify -> g")
            self.reply(b"g")
            return 1
        if c == 'N':
            self.note("N free slots -> 50")
            self.reply(b"50\n")
            return 1
        if c == 's':
            self.start = time.time()
            self.note("s start")
            return 1
        names = {'L': "unlock start", '6': "accept", 'X': "ad mode 0", 'x': "ad mode 1",
                 'r': "reset", 'S': "resume", 'U': "type CA/CC", 'u': "type RGB",
                 'T': "reset tail", '5': "keep-alive", '\r': None, '\n': None}
        if c in names:
            if names[c]:
                self.note("%s %s" % (c, names[c]))
            return 1
        self.note("? unknown byte 0x%02x" % b[0])
        return 1


def main():
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--link", default="/tmp/ttyAVS0", help="symlink created to the pty slave")
    ap.add_argument("--log", default="device.log", help="file receiving one line per command")
    ap.add_argument("--refuse", action="store_true", help="answer the unlock with '0' (refused)")
    args = ap.parse_args()

    master, slave = os.openpty()
    tty.setraw(slave)
    name = os.ttyname(slave)
    try:
        os.unlink(args.link)
    except OSError:
        pass
    os.symlink(name, args.link)

    def finish(*_):
        try:
            os.unlink(args.link)
        except OSError:
            pass
        sys.exit(0)

    signal.signal(signal.SIGTERM, finish)
    signal.signal(signal.SIGINT, finish)

    with open(args.log, "a") as log:
        dev = Device(master, log, '0' if args.refuse else '1')
        dev.note("ready on %s -> %s" % (args.link, name))
        print("device ready on %s (%s)" % (args.link, name), flush=True)
        while True:
            r, _, _ = select.select([master], [], [], 1.0)
            if not r:
                continue
            try:
                data = os.read(master, 4096)
            except OSError:
                time.sleep(0.05)
                continue
            if data:
                dev.feed(data)


if __name__ == "__main__":
    main()
