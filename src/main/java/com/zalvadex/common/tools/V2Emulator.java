/*
 * Replays the command stream that GenerateDataSession builds from a DataXY as a timed program,
 * counting time in ticks at 78125 per second. runOpcode decodes one opcode at a time. Opcode 1
 * sets a base value. Opcodes 2 and 3 start a rising or falling ramp that moves with the tenths of
 * a second elapsed. Opcodes 0xc8 and 0xca wait for a count of whole seconds. step and advance jump
 * time straight to the next change of value, where callers read getValue and getTimeSec, while
 * simulate walks in hundredths and prints. Both paths share pos, mode, time and the counters.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.sound.stream.GenerateDataSession;

import java.io.File;
import java.util.logging.Level;

public class V2Emulator
{

    private int[] data = new int[10000];

    private int baseFreq, kFactor, param5;

    private int value = 0, lastValue = 0;

    private int pos, remainder = 0, base = 0;

    private boolean rising, sessionActive = false;

    private int secCounter, seconds, subTick, secondsRaw = 0;

    /**
     * elapsed is tenths of a second since the ramp started. maxElapsed keeps the last tenth
     * applied, so each tenth changes the value at most once.
     */
    private int time, elapsed, maxElapsed;

    private double delta, baseValue;

    private int mode = 0;

    private int prevKey, key, divider, hi, lo;

    private int lastSec;

    /**
     * Static, so a single wait countdown is shared by all instances.
     */
    private static int waitCount;

    private int ticksPerSecond = 78125;

    /**
     * This is 78125 / 10 rounded up, so for times built as multiples of it, subTick /
     * ticksPerTenth gives back the tenth. For example, 33 tenths is 257829 ticks, which is 3
     * seconds plus 23454, and 23454 / 7813 is 3.
     */
    private int ticksPerTenth = 7813;

    private int ticksPerHundredth = 781;

    private int clockHz = 25000000;

    private static int scale = 10;

    private double timeSec;

    public V2Emulator( DataXY dataXY )
    {
        GenerateDataSession pg = new GenerateDataSession( dataXY );

        data = pg.commands;

        time = 0;
        // 0xff is none of the stop modes, so advance starts reading opcodes at pos 0 and runs
        // until the first value change is ready.
        mode = 0xff;

        advance();
    }

    /**
     * The ramp value is baseFreq plus or minus elapsed * 10 / kFactor, truncated. For example,
     * baseFreq 100, elapsed 20 and kFactor 50 give 104 when rising and 96 when falling.
     */
    private void updateValue()
    {

        delta = elapsed * scale;
        delta /= (double) ( kFactor );
        baseValue = (double) baseFreq;
        if ( rising )
        {
            value = (int) ( baseValue + delta );
        }
        else
        {
            value = (int) ( baseValue - delta );
        }
    }

    /**
     * mode holds the opcode just read and pos points at its first operand. Each case must consume
     * exactly its operands, or later operands are read as opcodes.
     */
    private void runOpcode()
    {
        switch ( mode )
        {
            case 0x1:
                baseFreq = data[pos] << 8;
                pos++;
                baseFreq |= data[pos];
                Log.logger.log( Level.INFO, "PRG_SETFR: " + baseFreq );
                pos++;
                value = baseFreq;
                { // formattera hi, lo
                    timeSec = time / ticksPerSecond;
                    key = baseFreq;
                    {
                        if ( prevKey != key )
                        {
                            prevKey = key;
                            // With baseFreq 100, key becomes 1600, divider 15625, hi 62 and lo 256
                            // - 9 = 247. A remainder of 0 leaves lo at 255. This runs only when
                            // the key changes.
                            key <<= 4;
                            divider = clockHz / key;
                            hi = 1 + ( divider / 256 );
                            lo = divider % 256;
                            lo = 255 - lo;
                            if ( lo < 255 )
                            {
                                lo++;
                            }

                        }
                    }
                }
                break;
            case 0x2:
            case 0x3:
                if ( mode == 2 )
                {
                    rising = true;
                }
                else
                {
                    rising = false;
                }
                sessionActive = true;
                kFactor = ( data[pos++] << 8 );
                kFactor += data[pos++];
                System.out.println( "PRG_SETKF: " + kFactor );
                // The ramp starts from the current value, so one ramp continues from where the
                // previous one stopped.
                baseFreq = value;
                maxElapsed = 0;
                base = ( seconds * 10 ) + ( subTick / ticksPerTenth );
                break;
            case 5:
            case 0x6:
                param5 = ( data[pos++] << 8 );
                param5 += data[pos++];
                break;
            case 0x7:
                pos++;
                break;
            // These opcodes consume no operands and leave mode at their own value, so the read
            // loop goes on to the next entry.
            case 15:
                return;
            case 20:
                return;
            case 21:
                return;
            case 30:
                pos++;
                pos++;
                pos++;
                break;
            case 31:
                pos++;
                break;
            case 32:
                pos++;
                break;
            case 33:
                pos++;
                break;
            case 34:
                pos++;
                break;
            case 0xc8:
                // Mode 0xd4 stops the read loop until the count, which drops once per second,
                // reaches zero. A count under 1 sets 0xd5 at once, so reading continues.
                mode = 0xd4;
                waitCount = data[pos] << 8;
                pos++;
                waitCount |= data[pos];
                pos++;
                if ( waitCount < 1 )
                {
                    mode = 0xd5;
                }
                break;
            case 0xca:
                mode = 0xd4;
                waitCount = data[pos];
                pos++;
                if ( waitCount < 1 )
                {
                    mode = 0xd5;
                }
                break;
            case 223:
                return;
            default:
                System.out.println( "progMode = " + mode );
                // Mode 0 ends the program: advance returns false and simulate stops.
                mode = 0;
                break;
        }
    }

    /**
     * Repeats time jumps until value differs from lastValue. It returns true with the new value,
     * or false once the commands run out or mode becomes 0.
     */
    private boolean advance()
    {
        while ( value == lastValue )
        {
            if ( sessionActive )
            {
                elapsed = ( seconds * 10 ) + ( subTick / ticksPerTenth ) - base;
                if ( maxElapsed < elapsed )
                {
                    maxElapsed = elapsed;
                    // This uses value from before updateValue: time rounded down to a whole number
                    // of 1/value steps, plus one step. Value 40 at 39062 ticks gives 19/40 + 1/40
                    // = 0.5.
                    timeSec = 1.0 / value + Math.floor( (double) value * time / ticksPerSecond ) / value;
                    updateValue();
                }
                // Jumps to the start of the ramp's next tenth and skips the ticks where nothing
                // can change.
                time = ticksPerTenth * ( elapsed + 1 + base );
            }
            else
            {
                // Outside a ramp, value changes only through opcodes, so time jumps to the next
                // whole second, where a wait can count down.
                time = secCounter * ticksPerSecond;
            }
            remainder = time % ticksPerSecond;
            secondsRaw = time / ticksPerSecond;
            subTick = remainder;
            seconds = secondsRaw;
            if ( secCounter <= seconds )
            {
                secCounter++;
                if ( mode == 0xd4 )
                {
                    if ( --waitCount == 0 )
                    {
                        mode = 0xd5;
                        sessionActive = false;
                    }
                }
            }
            while ( ( mode != 0xd4 ) && ( mode != 0xd3 ) && ( mode != 0 ) )
            { // podle typu bloku nacti data do parametru
                if ( pos >= data.length )
                {
                    timeSec = time / ticksPerSecond;
                    return false;
                }
                mode = data[pos];
                pos++;
                runOpcode();
            }
            if ( mode == 0 )
            {
                timeSec = time / ticksPerSecond;
                return false;
            }
        }
        lastValue = value;
        return true;
    }

    /**
     * Walks the program in steps of a hundredth of a second and prints each new second. It resets
     * time and mode but keeps pos and the other counters.
     */
    private void simulate()
    {

        time = 0;
        mode = 0xff;

        while ( true )
        {

            time += ticksPerHundredth;

            remainder = time % ticksPerSecond;
            secondsRaw = time / ticksPerSecond;
            subTick = remainder;
            seconds = secondsRaw;

            if ( lastSec != seconds )
            {
                lastSec = seconds;
                System.out.println( "sec = " + seconds );
            }

            if ( sessionActive )
            {
                elapsed = ( seconds * 10 ) + ( subTick / ticksPerTenth ) - base;
                if ( maxElapsed < elapsed )
                {
                    maxElapsed = elapsed;
                    updateValue();

                }
            }

            if ( secCounter <= seconds )
            {
                secCounter++;
                if ( mode == 0xd4 )
                {
                    if ( --waitCount == 0 )
                    {
                        mode = 0xd5;
                        sessionActive = false;
                    }
                }
            }
            while ( ( mode != 0xd4 ) && ( mode != 0xd3 ) && ( mode != 0 ) )
            { // podle typu bloku nacti data do parametru
                if ( pos >= data.length )
                {
                    return;
                }
                mode = data[pos];
                pos++;
                runOpcode();
            }

            if ( mode == 0 )
            {
                break;
            }
        }

        System.out.println( "iPos = " + pos );
    }

    public static void main( String[] args )
    {
        V2Emulator emulator;

        DataXY dataXY = new DataXY();
        dataXY.loadFile( new File( "./avsdata/avs/program01.avs" ) );

        GenerateDataSession pg = new GenerateDataSession( dataXY );

        emulator = new V2Emulator( dataXY );
        // This replaces the stream the constructor read, while pos stays where the constructor's
        // advance left it.
        emulator.data = pg.commands;
        for ( int i = 0; i < emulator.data.length; i++ )
        {
            System.out.print( emulator.data[i] + "," );
        }

        emulator.simulate();
    }

    public final boolean step()
    {
        return advance();
    }

    public final double getValue()
    {
        // value is divided by 10, so 105 is returned as 10.5.
        return (double) value / 10.0;
    }

    public final double getTimeSec()
    {
        return timeSec;
    }

}
