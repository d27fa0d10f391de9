// Stand-in for the SectionedRecyclerViewAdapter library (1.x API), which is not served: a
// RecyclerView adapter that shows its sections one after another, each as its header row followed
// by its content rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Section> sections = new ArrayList<>();
    // Each added section gets two new view types (header, item), never reused, so holders made
    // for a removed section never come back for another one.
    private final Map<Integer, Section> sectionsByType = new HashMap<>();
    private int nextViewType;

    public void addSection(Section section) {
        section.viewType = nextViewType;
        nextViewType += 2;
        sections.add(section);
        sectionsByType.put(section.viewType, section);
    }

    public void removeAllSections() {
        sections.clear();
        sectionsByType.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getContentItemsTotal() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            int total = section.getContentItemsTotal() + 1;
            if (position < total) {
                return position == 0 ? section.viewType : section.viewType + 1;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionsByType.get(viewType - viewType % 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == 0) {
            View view = inflater.inflate(section.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int total = section.getContentItemsTotal() + 1;
            if (position < total) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }
}
