/*
 * An empty support-library Fragment with nothing beyond its base class.
 */
package ru.dorvania.irealtor.tablet.main;

import android.support.v4.app.Fragment;

public class RegionChooserFragment extends Fragment {
}
