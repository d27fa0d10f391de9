// Stand-in for the SectionedRecyclerViewAdapter library's StatelessSection (1.x API, two layout
// ids), which is not served: a section with a header layout and an item layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
