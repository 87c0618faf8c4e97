// Stand-in for the renderer-adapter library (no registry serves it): only what the app calls.
package com.github.vivchar.rendererrecyclerviewadapter;

public interface ItemModel {
    int getType();
}
