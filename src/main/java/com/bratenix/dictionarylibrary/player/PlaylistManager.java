/*
 * Holds one shared playlist and a cursor into it, obtained through getInstance. next and previous
 * wrap around at both ends, and setItems resets the cursor to 0.
 */
package com.bratenix.dictionarylibrary.player;

import java.util.ArrayList;

public class PlaylistManager {

    private ArrayList items;
    private int index = 0;

    public int getIndex(){
        return this.index;
    }

    public SoundFile getCurrent(){
        // Returns null for a missing or empty list.
        if(items == null || items.size() == 0) return null;
        return (SoundFile) items.get(index);
    }
    public ArrayList getItems(){
        return this.items;
    }

    public void setItems(ArrayList items){
        // The list is kept by reference, so later changes the caller makes to it show through
        // here.
        this.items = items;
        this.index = 0;
    }
    public void next(){
        if(items == null){
            return;
        }
        this.index++;

        // With 3 items, index 2 advances to 3 and wraps to 0.
        if(index >= items.size()){
            this.index = 0;
        }
    }

    public void previous(){
        if(items == null){
            return;
        }

        index--;

        // With 3 items, index 0 steps to -1 and wraps to 2; an empty list yields 0.
        if(index < 0){
            index = Math.max(items.size() - 1, 0);
        }
    }

    public void selectItem(SoundFile item){
        // indexOf matches with equals, and an item not in the list leaves the cursor unchanged.
        int _index = items.indexOf(item);
        if(_index != -1){
            this.index = _index;
        }
    }

    private static PlaylistManager instance;
    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }
}
