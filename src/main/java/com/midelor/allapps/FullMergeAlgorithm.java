package com.midelor.allapps;

/** Puts every section after the first into one (the tablet grid shows no section breaks). */
final class FullMergeAlgorithm implements AlphabeticalAppsList.MergeAlgorithm {
    @Override
    public boolean shouldMerge(AlphabeticalAppsList.SectionInfo section,
            AlphabeticalAppsList.SectionInfo withSection, int sectionItemsCount, int columns,
            int mergeCount) {
        // The prioritized and suggested row keeps its own section.
        return section.firstItem != null && section.firstItem.viewType == 1;
    }
}
