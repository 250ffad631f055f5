/*
 * Callback that receives the updated list of neighbour ids.
 */
package com.obvovik.dialer.interfaces;

import java.util.ArrayList;

public interface NeighbourIdsListener {
    void onNeighboursChanged(ArrayList<Integer> neighbourIds);
}
