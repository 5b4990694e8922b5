/*
 * Maps a list's section labels and per-section item counts to starting item positions for a
 * fast-scroll index. The constructor can put a star section first, normalises blank or padded
 * labels and sums the counts into start offsets. buildIndex then gives every label of the fixed
 * star, hash and A to Z alphabet a position, borrowing from the next present label when one is
 * absent. getPositionForLabel reads that map, while the SectionIndexer methods work on the section
 * and start arrays directly.
 */
package com.vivo.simplelauncher.ui;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.HashMap;

public class AlphabetIndexer implements SectionIndexer {

    /**
     * Fixed order that buildIndex walks; a missing label borrows the position of the first later
     * label found in this list.
     */
    private static final String[] SECTION_LABELS = new String[]{
        "★", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private int totalCount;
    private String[] sections;
    private int[] sectionStarts;
    private HashMap<String, Integer> indexByLabel;

    /**
     * Example: sections {A, C}, counts {3, 2} and starMarkCount 4 give sections {★, A, C}, starts
     * {0, 4, 7} and totalCount 9. With starMarkCount 0 or less the caller's array is kept and its
     * labels are rewritten in place.
     */
    public AlphabetIndexer(String[] sections, int[] counts, int starMarkCount) {
        indexByLabel = new HashMap<String, Integer>();
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException(
                    "The sections and counts arrays must have the same length");
        }
        int addOffset = 0;
        int[] sectionCounts;
        if (starMarkCount > 0) {
            // Prepend a "★" section that holds starMarkCount items
            this.sections = new String[sections.length + 1];
            this.sections[0] = "★";
            System.arraycopy(sections, 0, this.sections, 1, sections.length);
            this.sectionStarts = new int[counts.length + 1];
            this.sectionStarts[0] = 0;
            sectionCounts = new int[counts.length + 1];
            sectionCounts[0] = starMarkCount;
            System.arraycopy(counts, 0, sectionCounts, 1, counts.length);
            addOffset = 1;
        } else {
            this.sections = sections;
            this.sectionStarts = new int[counts.length];
            sectionCounts = counts;
        }

        // Starting at starMarkCount pushes every later section past the star items, while the star
        // section's own start stays 0.
        int itemCount = starMarkCount;
        for (int k = addOffset; k < sectionCounts.length; k++) {
            if (TextUtils.isEmpty(this.sections[k])) {
                // A blank label in either of the first two slots becomes a star and any other
                // becomes a single space, which the next branch leaves untrimmed.
                if (k == 0 || k == 1) {
                    this.sections[k] = "★";
                } else {
                    this.sections[k] = " ";
                }
            } else if (!this.sections[k].equals(" ")) {
                this.sections[k] = this.sections[k].trim();
            }
            this.sectionStarts[k] = itemCount;
            itemCount += sectionCounts[k];
        }

        totalCount = itemCount;
        buildIndex();
    }

    private void buildIndex() {
        indexByLabel.clear();
        // Save all sections in indexing hash map
        for (int i = 0; i < sections.length; i++) {
            indexByLabel.put(sections[i], sectionStarts[i]);
        }
        // For all index labels with no matching section, find the closest
        // forward match if possible,
        // otherwise set to the end.
        final int indexSize = SECTION_LABELS.length;
        for (int i = 0; i < indexSize; i++) {
            // Already in index
            Integer idx = indexByLabel.get(SECTION_LABELS[i]);
            if (idx != null) {
                continue;
            }
            // Not in index, find closest match
            int val = -1;
            // Only labels that were present at the start can match here, because labels after i
            // have not been filled in yet. In the example, B takes C's start minus one, which is
            // 6, and # takes 3.
            for (int j = i + 1; j < indexSize; j++) {
                // Find the first match
                idx = indexByLabel.get(SECTION_LABELS[j]);
                if (idx != null) {
                    val = idx;
                    if (val > 0) {
                        val--;
                    }
                    indexByLabel.put(SECTION_LABELS[i], val);
                    break;
                }
            }
            // No later label exists, so this label points past the last item; in the example D to
            // Z all map to 9.
            if (val == -1) {
                indexByLabel.put(SECTION_LABELS[i], totalCount);
            }
        }
    }

    public int getPositionForLabel(String label) {
        if (indexByLabel.containsKey(label)) {
            return indexByLabel.get(label);
        } else {
            return -1;
        }
    }

    /**
     * Linear scan; a section with a count of zero shares its start with the next one, so a
     * position can match more than one entry.
     */
    public boolean hasSectionAt(int position) {
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position == sectionStarts[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return -1;
        }
        return sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= totalCount) {
            return -1;
        }
        // Needs sectionStarts in ascending order. A miss returns minus the insertion point minus
        // one, so the result is the section before it: position 5 in starts {0, 4, 7} gives -3,
        // then 1, section A.
        int index = Arrays.binarySearch(sectionStarts, position);
        return index < 0 ? -index - 2 : index;
    }

    @Override
    public Object[] getSections() {
        // The internal array is returned itself, so a change made by the caller alters the labels.
        return sections;
    }
}
