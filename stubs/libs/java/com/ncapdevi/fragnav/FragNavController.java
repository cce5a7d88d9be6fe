// Stand-in for FragNav (fragment navigation controller): a builder that holds what it is given
// (saved state, fragment manager, container id, root fragments, root listener and tab count).
package com.ncapdevi.fragnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragNavController {

    /** Starts a builder for the fragments shown in the container with the given id. */
    public static a a(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new a(savedInstanceState, fragmentManager, containerId);
    }

    /** Supplies the root fragment of each tab. */
    public interface b {
    }

    public static class a {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private List<Fragment> rootFragments;
        private b rootFragmentListener;
        private int tabCount;

        a(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public a a(List<Fragment> rootFragments) {
            this.rootFragments = rootFragments;
            return this;
        }

        public a a(b rootFragmentListener, int tabCount) {
            this.rootFragmentListener = rootFragmentListener;
            this.tabCount = tabCount;
            return this;
        }
    }
}
