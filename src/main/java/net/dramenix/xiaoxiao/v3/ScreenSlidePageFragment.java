/*
 * Declares a Fragment subclass with no members of its own, so every page uses Fragment's defaults.
 */
package net.dramenix.xiaoxiao.v3;

import androidx.fragment.app.Fragment;

public class ScreenSlidePageFragment extends Fragment {
}
