/*
 * Shows a fixed list of 100 placeholder rows in a RecyclerView that sits inside a
 * MaterialViewPager tab. onCreateView only inflates the layout, and onViewCreated then finds the
 * list, gives it a linear layout manager, wraps PlaceholderAdapter in the pager library's
 * RecyclerViewMaterialAdapter and registers the list with MaterialViewPagerHelper, so the list's
 * scrolling is linked to the pager header.
 */
package com.obbera.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.obbera.mobile.R;
import com.obbera.mobile.adapters2.PlaceholderAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;


    public static PlaceholderFragment newInstance() {
        return new PlaceholderFragment();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view comes from the layout inflated in onCreateView, so this must run after that
        // method has returned.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Each item is a new empty Object, so the list holds exactly 100 entries and no other
        // data.
        final List<Object> mContentItems = new ArrayList<>();
        for (int i = 0; i < 100; ++i)
            mContentItems.add(new Object());

        adapter = new RecyclerViewMaterialAdapter(new PlaceholderAdapter(mContentItems));

        recyclerView.setAdapter(adapter);

        // Registered after the adapter is set; the null argument means no extra scroll listener is
        // chained.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView,null);
    }


}
