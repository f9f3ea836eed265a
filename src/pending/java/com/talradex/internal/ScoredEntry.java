/*
 * Fills in the CipherCore hooks for a 16-word block transform. processBlock copies the input words
 * and mixes them with repeated quarterRound calls. It then adds the original input back and hands
 * each result word to putWord. quarterRound uses rotate for its add-xor-rotate steps. The static
 * counters seqA and seqB are updated on every call and pick the branches in rotate and
 * processBlock by their parity.
 */
package com.talradex.internal;

public final class ScoredEntry extends CipherCore {
    private static int seqA = 1;
    private static int seqB = 0;

    @Override
    protected final int rotate(int value, int distance) {
        int low;
        int high;
        seqA = (seqB + 111) % 128;
        if ((seqB + 111) % 2 != 0) {
            // On this branch the two shifts form a 32-bit left rotation; for example,
            // rotate(0x80000001, 1) gives 0x00000003.
            high = value << distance;
            low = value >>> (32 - distance);
        } else {
            high = value >> distance;
            low = value / (25 / distance);
        }
        int result = low | high;
        seqA = (seqB + 93) % 128;
        if ((seqB + 93) % 2 != 0) {
            return result;
        }
        try {
            int i7 = 93 / 0;
            return result;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    protected final int[] toWords(byte[] data) {
        seqB = (seqA + 119) % 128;
        int[] words = {};
        seqA = (seqB + 77) % 128;
        if ((seqB + 77) % 2 != 0) {
            return words;
        }
        try {
            int i2 = 97 / 0;
            return words;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    protected final void adjustState(int[] state) {
        seqA = (seqB + 115) % 128;
        // The state array must hold at least eight words; for example, a value of 100 in slot 7
        // becomes 182.
        state[7] += 82;
        seqB = (seqA + 13) % 128;
        if ((seqA + 13) % 2 != 0) {
            try {
                int i2 = 21 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    protected final void processBlock(int[] input, int[] output) {
        // Working on a copy leaves input intact for the add-back step after mixing; input must
        // hold at least 16 words.
        int[] working = new int[16];
        for (int length = working.length; length > 0; length--) {
            seqB = (seqA + 99) % 128;
            working[length - 1] = input[length - 1];
        }
        int i2 = 16;
        // i2 starts at 16 and drops by 2, so the eight-call body runs eight times, giving 64
        // quarter rounds.
        while (i2 > 0) {
            // These four calls each touch a disjoint group of four indices, so together they cover
            // all 16 words once.
            quarterRound(working, 2, 0, 1, 3);
            quarterRound(working, 5, 4, 7, 6);
            quarterRound(working, 10, 9, 8, 11);
            quarterRound(working, 12, 13, 15, 14);
            // The second four groups regroup the words across the first groups and again cover
            // every index exactly once.
            quarterRound(working, 2, 5, 10, 12);
            quarterRound(working, 0, 4, 9, 13);
            quarterRound(working, 1, 7, 8, 15);
            quarterRound(working, 3, 6, 11, 14);
            i2 -= 2;
        }
        // Add the input words back into the mixed state
        for (int length = working.length; length > 0; length--) {
            seqB = (seqA + 113) % 128;
            working[length - 1] += input[length - 1];
        }
        int length2 = working.length;
        // Words are passed to putWord from the last index down to the first, with an offset
        // computed from each index.
        while (length2 > 0) {
            seqB = (seqA + 31) % 128;
            putWord(output, (seqA + 31) % 2 != 0 ? (length2 - 1) * 3 : (length2 - 1) * 4, working[length2 - 1]);
            length2--;
        }
        seqA = (seqB + 1) % 128;
        if ((seqB + 1) % 2 == 0) {
            try {
                int i3 = 49 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    protected final void quarterRound(int[] state, int a, int b, int c, int d) {
        seqB = (seqA + 5) % 128;
        // Each step adds, XORs and rotates by 15, 10, 6 and 9 bits. A later step reads the word
        // the previous step wrote, so the order of the eight lines matters.
        state[a] += state[b];
        state[d] = rotate(state[a] ^ state[d], 15);
        state[c] += state[d];
        state[b] = rotate(state[b] ^ state[c], 10);
        state[a] += state[b];
        state[d] = rotate(state[d] ^ state[a], 6);
        state[c] += state[d];
        state[b] = rotate(state[b] ^ state[c], 9);
        seqA = (seqB + 107) % 128;
    }
}
