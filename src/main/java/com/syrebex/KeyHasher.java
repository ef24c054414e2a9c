/*
 * Produces pseudo-random bytes by hashing a seed with the SHA-1 compression function. setSeed
 * absorbs seed bytes into the message words, and nextBytes pads that message with a 64-bit block
 * counter and the bit length, compresses it, and serves 20 output bytes per block. All hash data
 * lives in one 87-word array: words 0–79 hold the schedule (the first 16 are the current block),
 * word 81 holds the byte position within the 64-byte block, and words 82–86 hold the chaining
 * words. Each 32-bit word is kept in a long, masked to its low 32 bits. setSeed must come first,
 * because nextBytes throws while no seed has been set.
 */
package com.syrebex;

import java.util.Locale;

public final class KeyHasher {

    /**
     * Padding word for the 0x80 end marker, indexed by the byte position mod 4 at which the
     * counter starts.
     */
    private static final long[] bitMasks = new long[]{0x80000000L, 0x800000L, 0x8000L, 0x80L};
    /**
     * Right shifts that place the counter's top bytes into a partly filled word; entry 0 is unused
     * because the aligned case has its own branch.
     */
    private static final int[] lowShifts = new int[]{0, 40, 48, 56};
    /**
     * Right shifts for the second counter word when the counter starts at an unaligned position k.
     */
    private static final int[] highShifts = new int[]{0, 8, 16, 24};
    /**
     * Left shifts for the counter's low bytes in the third word; the padding bit is ORed in beside
     * them.
     */
    private static final int[] shiftAmounts = new int[]{0, 24, 16, 8};
    /**
     * Keeps only the bytes still free in the partly filled word, for example 0xFFFFFF when one
     * byte is already used.
     */
    private static final long[] byteMasks =
            new long[]{0xFFFFFFFFL, 0xFFFFFFL, 0xFFFFL, 0xFFL};

    private final int digestBytes;
    private final int blockWords;
    private final int stateOffset;
    private final int bufferOffset;
    private final int outputWords;
    private final int extraStart;
    private final int lengthWordIndex;
    private PrngState mode;
    /**
     * Indices 0–79 hold the schedule, 81 the block position, and 82–86 the chaining value, as laid
     * out above.
     */
    private long[] state;
    /**
     * Total number of seed bytes absorbed; nextBytes turns it into the bit length.
     */
    private long byteCount;
    /**
     * Words 0–4 hold the chaining words saved at the first output, 5–20 a second padding block,
     * and 21–36 a saved copy of the first block.
     */
    private long[] workBuffer;
    private byte[] outputBytes;
    /**
     * Position of the next unread byte in outputBytes; a value of digestBytes means the buffer is
     * empty.
     */
    private int outputIndex;
    /**
     * Incremented once per generated block, so successive blocks hash different counter values.
     */
    private long blockCounter;

    public KeyHasher() {
        digestBytes = 20;
        blockWords = 16;
        stateOffset = 0;
        bufferOffset = stateOffset;
        outputWords = 5;
        extraStart = stateOffset + outputWords + blockWords;
        lengthWordIndex = 48;
        state = new long[87];
        // The five standard SHA-1 initial chaining words.
        state[82] = 0x67452301L;
        state[83] = 0xEFCDAB89L;
        state[84] = 0x98BADCFEL;
        state[85] = 0x10325476L;
        state[86] = 0xC3D2E1F0L;

        byteCount = 0;

        workBuffer = new long[37];
        outputBytes = new byte[digestBytes];
        outputIndex = digestBytes;
        blockCounter = 0;

        mode = PrngState.Undefined;
    }

    /**
     * Compresses the 16-word block at state[0..15] into the chaining words at state[82..86],
     * overwriting state[16..79] with the expanded schedule.
     */
    private static void processBlock(long[] state) {
        int base = 82;
        long [] sign = new long[] {0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xCA62C1D6};

        long a = state[base];
        long b = state[base + 1];
        long c = state[base + 2];
        long d = state[base + 3];
        long e = state[base + 4];

        // Expand the 16 message words into the 80-word schedule
        for (int i = 16; i < 80; i++) {
            long t = state[i - 3] ^ state[i - 8] ^ state[i - 14] ^ state[i - 16];
            // Rotates the 32-bit word left by one: bit 31 moves to bit 0, and the mask drops the
            // bit shifted past 32.
            state[i] = t >> 31 | t << 1 & 0xFFFFFFFFL;
        }

        for (int it = 0; it < 80; it++) {
            long t;

            if(it < 20){
                // (b & c) | ((~b) & d)
                t = (b & c | (~b & d));
                // Rotates a left by 5; the sum is not masked here because only its low 32 bits
                // survive the mask on a.
                t = ((a << 5) | (a >> 27)) + t;
                t += e;
                t += state[it];
                t += sign[0];
            }
            else if(it < 40){
                t = ((a << 5) | (a >> 27)) + (b ^ c ^ d);
                t += e + state[it];
                t += sign[1];
            }
            else if(it < 60){
                // (b & c) | (b & d) | (c & d)
                t = (b & c | b & d | c & d);
                t = ((a << 5) | (a >> 27)) + t;
                t += e + state[it];
                t += sign[2];
            }
            else {
                t = ((a << 5) | (a >> 27)) + (b ^ c ^ d);
                t += e + state[it];
                t += sign[3];
            }

            e = d;
            d = c;
            // Rotates b left by 30 within 32 bits.
            c = ((b << 30) & 0xFFFFFFFFL) | (b >> 2);
            b = a;
            // Masking keeps the running words in 32 bits, so the carries from the additions above
            // are discarded mod 2^32.
            a = (t) & 0xFFFFFFFFL;
        }

        // Adds the round result into the chaining value mod 2^32, as the hash requires.
        state[base] += a;
        state[base] &= 0xFFFFFFFFL;

        state[base + 1] += b;
        state[base + 1] &= 0xFFFFFFFFL;

        state[base + 2] += c;
        state[base + 2] &= 0xFFFFFFFFL;

        state[base + 3] += d;
        state[base + 3] &= 0xFFFFFFFFL;

        state[base + 4] += e;
        state[base + 4] &= 0xFFFFFFFFL;
    }

    // Formats the words as hex; the result is not used
    private static void formatState(long[] state) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i != state.length; i++) {
            if (i != 0) {
                builder.append("-");
            }

            builder.append(String.format(Locale.US, "%08X", state[i]));
        }
    }

    /**
     * Packs bytes big-endian into the block words, continuing from the position in state[81] and
     * compressing each time 16 words fill. For example, at position 6 with 5 input bytes, input
     * 0–1 complete word 1, input 2–4 form word 2, and the position becomes 11.
     */
    private void absorb(byte[] input) {
        long[] hold = state;
        int index = (int) hold[81];
        long currentChunk = (long) index >> 2;
        int sub = index & 3;
        long nextCount = (long) index + input.length;

        hold[81] = nextCount & 63L;
        int offset = 0;

        if ((sub != 0)) {
            for (; sub < 4; sub++) {
                if (offset > (input.length - 1))
                    break;

                // OR is used because the trailing bytes of a partly filled word are always written
                // as zero by the leftover step below.
                hold[(int) currentChunk] |= (((input[offset++]) & 0xFFL) << ((3 - sub) << 3)) & 0xFFFFFFFFL;
            }

            // Completing the 16th word finishes a block, so it is compressed and filling restarts
            // at word 0.
            if (sub == 4 && ++currentChunk == blockWords) {
                processBlock(hold);
                currentChunk = 0;
            }

            // All input fit into the partly filled word.
            if (offset > input.length - 1) {
                byteCount += input.length;

                return;
            }
        }

        long chunksLeft = (long) (input.length - offset) >> 2;

        // Handle a complete set of four bytes in the input array
        for (int chunkDelta = 0; chunkDelta < chunksLeft; chunkDelta++) {
            hold[(int) currentChunk] = ((input[offset] & 0xFFL) << 24)
                    | ((input[offset + 1] & 0xFFL) << 16)
                    | ((input[offset + 2] & 0xFFL) << 8)
                    | (input[offset + 3] & 0xFFL);
            offset += 4;
            currentChunk++;

            if (currentChunk >= blockWords) {
                processBlock(hold);
                currentChunk = 0;
            }
        }

        // One to three leftover bytes become a fresh word with zero low bytes, to be completed by
        // the next call.
        sub = (input.length - offset);
        if (sub != 0){
            long nextVal = ((input[offset] & 0xFFL) << 24);
            if (sub != 1) {
                if (sub != 2) {
                    nextVal |= ((input[offset + 2] & 0xFFL) << 8);
                }
                nextVal |= ((input[offset + 1] & 0xFFL) << 16);
            }
            hold[(int) currentChunk] = nextVal ;
        }
        byteCount += input.length;
    }

    /**
     * A null seed throws an unchecked exception. An empty seed absorbs nothing but still moves the
     * state to SetSeed.
     */
    public void setSeed(byte[] seed) {
        try {
            if (seed == null)
                throw new Exception("seed");

            if (mode == PrngState.NextBytes) {
                // Restores the chaining words saved when output began, so later seed bytes
                // continue from the seeded hash rather than from generated blocks.
                System.arraycopy(workBuffer, (int) 0, state, 82, (int) outputWords);
            }

            mode = PrngState.SetSeed;

            if (seed.length != 0)
                absorb(seed);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The first call after seeding pads the message once. Each call then first serves leftover
     * buffered bytes and generates new 20-byte blocks only for the remainder.
     */
    public void nextBytes(byte[] bytes) {
        try {
            int length = bytes.length;
            long blockCount;
            int offset = 0;
            long offBitsInt;

            if (bytes == null)
                throw new Exception("bytes");

            // Word index at which the counter is written; for example, position 12 gives (12 + 7)
            // >> 2 = 4.
            if (state[81] == 0)
                blockCount = 0;
            else
                blockCount = (state[81] + 8 - 1L) >> 2; // Blk Cnt

            if (mode == PrngState.Undefined) {
                // Seed not set
                throw new Exception();
            }

            if (mode == PrngState.SetSeed) {
                // First output after seeding: save the state and pad the message
                System.arraycopy(state, 82, workBuffer, (int) 0, (int) outputWords);

                // Clears the words after the counter up to index 17, including the two spill words
                // that may feed a second block.
                for (int i = ((int) blockCount + 3); i < 18; i++) {
                    state[i] = 0L;
                }

                // Bit length covers the seed bytes plus the 64 counter bits; for example, 10 seed
                // bytes give 80 + 64 = 144.
                offBitsInt = (byteCount << 3) + 64L;

                // Below position 48, the message, 8 counter bytes, the padding bit and the 8
                // length bytes fit into one 64-byte block. Otherwise the length goes to the last
                // two words of the second block held in workBuffer[5..20].
                if (state[81] < 48) {
                    state[((int) blockWords) - 2] = (offBitsInt >> 32);
                    state[blockWords - 1] = offBitsInt;
                } else {
                    workBuffer[blockWords + 3] = (offBitsInt >> 32);
                    workBuffer[blockWords + 4] = offBitsInt;
                }

                // Empties the output buffer so bytes generated before a reseed are not served.
                outputIndex = digestBytes;
            }

            mode = PrngState.NextBytes;

            if (length != 0) {
                // Copy from buffer if available
                int bufferLength = ((digestBytes - outputIndex) < (length - offset)) ? (digestBytes - outputIndex) : (length - offset);

                if (bufferLength > 0) {
                    System.arraycopy(outputBytes, (int) outputIndex, bytes, offset, bufferLength);
                    outputIndex += bufferLength;
                    offset += bufferLength;
                }

                // Generate new blocks until the request is filled
                if (offset < length) {
                    formatState(state);

                    // The block position mod 4 selects whether the counter starts word-aligned or
                    // inside a partly filled word.
                    offBitsInt = state[81] & 3;
                    do {
                        switch ((int) offBitsInt) {
                            case 0: {
                                // Aligned case: high counter word, low counter word, then a word
                                // that starts with the 0x80 padding marker.
                                state[(int) blockCount] = blockCounter >> 32;  // Blk Cnt
                                state[(int) blockCount + 1] = blockCounter; // Blk Cnt
                                state[(int) blockCount + 2] = bitMasks[0];
                                break;
                            }
                            default: {
                                // Unaligned case: the counter's top bytes fill the free bytes of
                                // the partial word, and the rest spills into the next two words
                                // with the padding bit.
                                state[(int) blockCount] |=
                                        (blockCounter >> lowShifts[(int)offBitsInt]) &
                                                byteMasks[(int)offBitsInt];

                                state[(int) blockCount + 1] = blockCounter
                                        >> highShifts[(int)offBitsInt];

                                state[(int) blockCount + 2] = (blockCounter << shiftAmounts[(int)offBitsInt])
                                                                                & 0xFFFFFFFFL | bitMasks[(int)offBitsInt];
                                break;
                            }
                        }

                        // The length words spill into a second block
                        if (state[81] > 48) {
                            // Counter words spilling past index 15 become the first words of the
                            // second block; they are copied now because processBlock overwrites
                            // state[16..79].
                            workBuffer[5] = state[16];
                            workBuffer[6] = state[17];
                        }
                        processBlock(state);

                        if (state[81] > 48) {
                            // Saves the first block, compresses the second block, then restores
                            // the first block so the next iteration rewrites only the counter
                            // words.
                            System.arraycopy(state, 0, workBuffer, 21, 16);

                            System.arraycopy(workBuffer, 5, state, 0, 16);

                            processBlock(state);

                            System.arraycopy(workBuffer, 21, state, 0, 16);
                        }
                        // The chaining words are not reset between blocks, so each block also
                        // depends on the one before it.
                        blockCounter += 1;

                        { // Write the five state words big-endian into the output buffer
                            // Serializes the five 32-bit chaining words big-endian into the
                            // 20-byte buffer.
                            int n = 0;
                            for(int i=0; i< 5; i++){
                                outputBytes[n++] = (byte)(state[i + 82] >> 24);
                                outputBytes[n++] = (byte)(state[i + 82] >> 16);
                                outputBytes[n++] = (byte)(state[i + 82] >> 8);
                                outputBytes[n++] = (byte)(state[i + 82]);
                            }
                        }

                        outputIndex = 0;

                        // Copies at most 20 bytes per block; outputIndex records how many were
                        // used, so the next call serves any leftover.
                        bufferLength = digestBytes < length - offset ? digestBytes : length - offset;
                        if (bufferLength > 0) {

                            System.arraycopy(outputBytes, 0, bytes, 0 + offset, bufferLength);
                            offset += bufferLength;
                            outputIndex += bufferLength;
                        }
                    } while (offset < length);

                    formatState(state);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so a checked exception escapes undeclared. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) even though
        // nothing is ever returned.
        throw (T) thrown;
    }
}
