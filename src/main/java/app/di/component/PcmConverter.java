/*
 * Converts PCM samples of three other layouts into encoding 2, its only output encoding, and stays
 * inactive when input is already encoding 2. configure records the format, queueInput converts
 * each input buffer in full, and getOutput hands the result out once; flush drops pending output
 * and the end flag, and reset also forgets the format.
 */
package app.di.component;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PcmConverter implements AudioBufferProcessor {
    /**
     * Reused across queueInput calls and returned as output, so one output must be read before
     * more input is queued, because the next call clears and overwrites it.
     */
    public ByteBuffer buffer;
    public int channelCount;
    public int encoding;
    public boolean inputEnded;
    public ByteBuffer outputBuffer;
    public int sampleRate;

    public PcmConverter() {
        ByteBuffer emptyBuffer = AudioBufferProcessor.EMPTY_BUFFER;
        this.buffer = emptyBuffer;
        this.outputBuffer = emptyBuffer;
        this.sampleRate = -1;
        this.channelCount = -1;
        this.encoding = 0;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final boolean isActive() {
        int encoding = this.encoding;
        // Inactive when unconfigured (0) or when input is already encoding 2, since no conversion
        // is then needed.
        return (encoding == 0 || encoding == 2) ? false : true;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final boolean configure(int sampleRate, int channelCount, int encoding) throws UnsupportedFormatException {
        // Only encodings 3, 2, Integer.MIN_VALUE and 1073741824 are accepted; an unchanged format
        // returns false, so the caller knows nothing needs reconfiguring.
        if (encoding != 3 && encoding != 2 && encoding != Integer.MIN_VALUE && encoding != 1073741824) {
            throw new UnsupportedFormatException(sampleRate, channelCount, encoding);
        } else if (this.sampleRate == sampleRate && this.channelCount == channelCount && this.encoding == encoding) {
            return false;
        } else {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.encoding = encoding;
            if (encoding == 2) {
                this.buffer = AudioBufferProcessor.EMPTY_BUFFER;
            }
            return true;
        }
    }

    @Override // app.di.component.AudioBufferProcessor
    public final int getOutputChannelCount() {
        return this.channelCount;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final void queueEndOfStream() {
        this.inputEnded = true;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final int getOutputEncoding() {
        return 2;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final boolean isEnded() {
        return this.inputEnded && this.outputBuffer == AudioBufferProcessor.EMPTY_BUFFER;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final ByteBuffer getOutput() {
        ByteBuffer output = this.outputBuffer;
        this.outputBuffer = AudioBufferProcessor.EMPTY_BUFFER;
        return output;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final void flush() {
        this.outputBuffer = AudioBufferProcessor.EMPTY_BUFFER;
        this.inputEnded = false;
    }

    @Override // app.di.component.AudioBufferProcessor
    public final void reset() {
        flush();
        this.buffer = AudioBufferProcessor.EMPTY_BUFFER;
        this.sampleRate = -1;
        this.channelCount = -1;
        this.encoding = 0;
    }

    // Converts the queued samples to 16-bit output.
    @Override // app.di.component.AudioBufferProcessor
    public final void queueInput(ByteBuffer input) {
        int position = input.position();
        int limit = input.limit();
        int size = limit - position;
        int encoding = this.encoding;
        // Output size from input size: encoding 3 turns each byte into two, Integer.MIN_VALUE
        // keeps two of every three bytes, and 1073741824 keeps two of every four. For example, 300
        // bytes of three-byte samples give (300/3)*2 = 200. Encoding 2 or 0 reaches the exception,
        // so input may be queued only while active.
        if (encoding != Integer.MIN_VALUE) {
            if (encoding != 3) {
                if (encoding == 1073741824) {
                    size /= 2;
                } else {
                    throw new IllegalStateException();
                }
            } else {
                size *= 2;
            }
        } else {
            size = (size / 3) * 2;
        }
        // A new direct buffer is allocated only when the old one is too small; otherwise the old
        // one is cleared and reused.
        if (this.buffer.capacity() < size) {
            this.buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        } else {
            ((Buffer) this.buffer).clear();
        }
        int currentEncoding = this.encoding;
        if (currentEncoding != Integer.MIN_VALUE) {
            if (currentEncoding != 3) {
                if (currentEncoding == 1073741824) {
                    // Keeps bytes 2 and 3 of each four-byte sample and drops bytes 0 and 1.
                    while (position < limit) {
                        this.buffer.put(input.get(position + 2));
                        this.buffer.put(input.get(position + 3));
                        position += 4;
                    }
                } else {
                    throw new IllegalStateException();
                }
            } else {
                // Each unsigned byte becomes a zero byte followed by the value minus 128, e.g. 255
                // gives 127 and 0 gives -128.
                while (position < limit) {
                    this.buffer.put((byte) 0);
                    this.buffer.put((byte) ((input.get(position) & 255) - 128));
                    position++;
                }
            }
        } else {
            // Keeps bytes 1 and 2 of each three-byte sample and drops byte 0.
            while (position < limit) {
                this.buffer.put(input.get(position + 1));
                this.buffer.put(input.get(position + 2));
                position += 3;
            }
        }
        ((Buffer) input).position(input.limit());
        ((Buffer) this.buffer).flip();
        // By now the input is marked fully read and the written bytes are flipped, ready to be
        // read from the start.
        this.outputBuffer = this.buffer;
    }
}
