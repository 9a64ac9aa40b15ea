package com.VALREVIO.ChengHao.Device.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.VALREVIO.ChengHao.Device.Adapter.AboutAdapter;
import com.VALREVIO.ChengHao.R;

/**
 * Device page listing the firmware and app versions.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);
        ListView listView = view.findViewById(R.id.list_view_about);
        listView.setAdapter(new AboutAdapter(getActivity()));
        return view;
    }
}
