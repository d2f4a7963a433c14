package com.jalsano.app.data;

import com.jalsano.app.mvpmodels.Favorites;

import java.util.ArrayList;

/**
 * Wraps the favorites list of auction/favorites.json.
 */
public class FavoritesWrapper {

    private ArrayList<Favorites> favorites;

    public ArrayList<Favorites> getFavorites() {
        // This stays null unless the parsed response sets the list.
        return favorites;
    }
}
