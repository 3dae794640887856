/*
 * newInstance sorts the slides by getOrder and wraps each one with Parceler into the argument
 * bundle. onCreateView unwraps them in that same order and pages them through ImageFragments held
 * by the child fragment manager. A page listener keeps the title and description in step with the
 * page shown. The pager position, the sorted slide index and the cache suffix "diaporama<i>" are
 * all the same number. So the sort decides which slide each cache directory holds.
 */
package com.torvatia.android.liveinpsa.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.liveinapi.model.Diaporama;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Slideshow of a "diaporama" news: one ImageFragment a slide, in getOrder() order, with the
 * title and description of the slide on screen. Slide i is cached under "image/<guid>/diaporama<i>".
 */
public class DiaporamaFragment extends Fragment {

    public static DiaporamaFragment newInstance(String guid, RealmList<Diaporama> diaporama) {
        // The sort runs on a copy, so the RealmList passed in keeps its own order.
        List<Diaporama> slides = new ArrayList<>(diaporama);
        Collections.sort(slides, new Comparator<Diaporama>() {
            @Override
            public int compare(Diaporama a, Diaporama b) {
                // Sorts in ascending order: orders 3, 1, 2 become 1, 2, 3. Collections.sort is
                // stable, so slides with equal orders keep their RealmList order.
                return a.getOrder() - b.getOrder();
            }
        });
        ArrayList<Parcelable> wrapped = new ArrayList<>();
        for (Diaporama slide : slides) {
            // Wrapping lets each slide travel in the Bundle; onCreateView unwraps them in the same
            // order.
            wrapped.add(Parcels.wrap(Diaporama.class, slide));
        }
        Bundle args = new Bundle();
        args.putString("guid", guid);
        args.putParcelableArrayList("diaporama", wrapped);
        DiaporamaFragment fragment = new DiaporamaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diaporama, container, false);
        final String guid = getArguments().getString("guid");
        final List<Diaporama> slides = new ArrayList<>();
        for (Parcelable parcelable : getArguments().<Parcelable>getParcelableArrayList("diaporama")) {
            slides.add(Parcels.<Diaporama>unwrap(parcelable));
        }
        final TextView title = rootView.findViewById(R.id.diaporama_title);
        final TextView description = rootView.findViewById(R.id.diaporama_description);
        ViewPager pager = rootView.findViewById(R.id.diaporama_pager);
        // The child fragment manager makes the slide fragments belong to this fragment and not to
        // the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // For example, guid "n08" at position 1 gives type "diaporama1" and key
                // "image/n08/diaporama1".
                String type = "diaporama" + position;
                return ImageFragment.newInstance(slides.get(position).getUrl(),
                        String.format("image/%1$s/%2$s", guid, type), guid, type);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(slides.get(position).getTitle());
                description.setText(slides.get(position).getDescription());
            }
        };
        pager.addOnPageChangeListener(listener);
        if (!slides.isEmpty()) {
            // Adding the listener does not report the page already shown, so page 0 is applied by
            // hand. With no slides this is skipped, because slides.get(0) would throw.
            listener.onPageSelected(0);
        }
        return rootView;
    }
}
