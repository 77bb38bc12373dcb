package com.midelor.allapps;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Decides whether a section is merged with the next one, based on its place in the grid
 * and on whether both section names are equally encodable as ASCII.
 */
final class SimpleSectionMergeAlgorithm implements AlphabeticalAppsList.MergeAlgorithm {

    private CharsetEncoder asciiEncoder;
    private int minColumnOffset = 1;
    private int maxSectionCount;
    private int maxRows;

    public SimpleSectionMergeAlgorithm(int minColumnOffset, int maxRows, int maxSectionCount) {
        // The minimum column offset comes from the caller
        this.minColumnOffset = minColumnOffset;
        this.maxRows = maxRows;
        this.maxSectionCount = maxSectionCount;
        asciiEncoder = Charset.forName("US-ASCII").newEncoder();
    }

    @Override
    public boolean shouldMerge(AlphabeticalAppsList.SectionInfo section, AlphabeticalAppsList.SectionInfo withSection,
                               int sectionItemsCount, int rowIndex, int sectionCount) {
        if (section.firstItem.viewType != 1) {
            return false;
        }

        // rowIndex is the divisor, so zero throws ArithmeticException. Example: 7 items with
        // rowIndex 5 give columnOffset 2 and rowOffset 1.
        int columnOffset = sectionItemsCount % rowIndex;
        int rowOffset = sectionItemsCount / rowIndex;

        boolean differentEncoding = false;
        // Merging needs both section names to be ASCII-encodable, or both not, so an ASCII header
        // never merges with a non-ASCII one.
        if (section.firstItem != null && withSection.firstItem != null) {
            differentEncoding = !(asciiEncoder.canEncode(section.firstItem.sectionName)
                    == asciiEncoder.canEncode(withSection.firstItem.sectionName));
        }

        if (columnOffset > 0 && columnOffset < minColumnOffset && rowOffset < maxRows &&
                sectionCount < maxSectionCount && !differentEncoding) {
            return true;
        }
        return false;
    }
}
