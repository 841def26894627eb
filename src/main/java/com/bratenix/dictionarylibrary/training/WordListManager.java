/*
 * Keeps the user's word lists and two training settings in preferences, loaded once through a
 * lazily created shared instance. Lists persist as one string: the next id, then '#', then
 * "id|name" entries joined by '&'. For example, "3#0|Default List&3|Food" holds two lists with
 * next id 3. Every change to the lists rewrites the whole string through saveLists, and list names
 * have the separator characters replaced so the string still parses. The list with id 0 is the
 * default list and cannot be renamed or removed.
 */
package com.bratenix.dictionarylibrary.training;

import java.util.ArrayList;

import app.util.Prefs;
import app.util.StringSanitizer;

public class WordListManager {
    
    // Singleton Implementation
    
    private static WordListManager instance;
    
    private WordListManager()
    {
        // With no stored value, the default holds next id 0 and one list with id 0 named Default
        // List.
        String storedListData = Prefs.getStringPref("DBListsKey", "0#0|Default List");
        char separator = '#';
        
        String[] parts = StringSanitizer.splitByChar(storedListData, separator);
        this.nextListId = Integer.parseInt(parts[0]);
        
        char listSeparator = '&';
        String[] listEntries = StringSanitizer.splitByChar(parts[1], listSeparator);
        
        for (String entry : listEntries)
        {
            // Empty pieces, such as the one a trailing '&' leaves, are skipped; if nothing is
            // left, a default list with id 0 is added in memory and is stored only by the next
            // save.
            if (entry == null || entry.isEmpty())
                continue;
            
            WordList item = new WordList(entry);
            this.lists.add(item);
        }
        
        if (this.lists.size() == 0)
            this.lists.add(new WordList("0|Default List"));
    }
    
    public static WordListManager getInstance()
    {
        if (instance == null)
        {
            instance = new WordListManager();
        }
        
        return instance;

    }
    
    // private members
    
    private final ArrayList lists = new ArrayList();
    private int nextListId;
    private WordList selectedList;
    // -1 means the value has not been read from the preferences yet
    private int memorizedTestState = -1;
    
    // private implementations
    
    private void saveLists()
    {
        // Writes the next id, then every list joined by '&' with no trailing separator, replacing
        // the stored value.
        StringBuilder builder = new StringBuilder();
        
        builder.append(this.nextListId);
        builder.append("#");
        
        for (int i = 0; i < this.lists.size(); i++)
        {
            WordList item = (WordList) this.lists.get(i);
            builder.append(item.toStorageString());
            
            if (i < this.lists.size() - 1)
                builder.append("&");
        }
        
        Prefs.putStringPref("DBListsKey", builder.toString());
    }
    
    // public implementations
    
    public WordList addList(String name)
    {
        // Null or empty names are rejected with null. Ids come from the stored counter, which is
        // incremented before use, so with next id 3 the new list gets id 4. Removed ids are not
        // reused because the counter never decreases.
        if (name == null || name.isEmpty())
            return null;
        
        this.nextListId++;
        
        WordList item = new WordList();
        item.setListId(this.nextListId);
        item.setListName(name);
        
        this.lists.add(item);
        this.saveLists();
        
        return item;

    }
    
    public void renameList(WordList item, String newName)
    {
        if (item == null || item.getListId() == 0 || newName == null || newName.isEmpty())
            return;
        
        item.setListName(newName);
        this.saveLists();
    }
    
    public void removeList(WordList item)
    {
        // The default list, id 0, is never removed. Removing clears the cached selection, so
        // getSelectedList looks it up again from preferences and falls back to the first list when
        // the stored id is gone.
        if (item == null || item.getListId() == 0)
            return;
        
        this.lists.remove(item);
        this.saveLists();
        
        this.selectedList = null;
    }
    
    public ArrayList getLists()
    {
        // Returns the manager's own list, not a copy, so changes made by a caller are not written
        // by saveLists until the next change made here.
        return this.lists;
    }
    
    public void setSelectedList(WordList item)
    {
        if (item == null)
            return;
        
        this.selectedList = item;
        Prefs.putIntPref("selectedListIdKey", item.getListId());
    }
    
    public WordList getSelectedList()
    {
        // Resolved lazily: the stored id, 0 by default, is matched against the lists, and the
        // first list is used when none matches.
        if (this.selectedList == null)
        {
            int listId = Prefs.getIntPref("selectedListIdKey", 0);
            
            for (WordList item : (ArrayList<WordList>) this.lists)
            {
                if (item.getListId() == listId)
                {
                    this.selectedList = item;
                    break;
                }
            }
            
            if (this.selectedList == null)
            {
                this.selectedList = (WordList) this.lists.get(0);
            }
        }
        
        return this.selectedList;
    }
    
    public void setMemorizedTest(boolean value)
    {
        // Caches the value as 1 or 0 and stores it, so isMemorizedTest reads preferences at most
        // once.
        this.memorizedTestState = value ? 1 : 0;
        Prefs.putIntPref("isMemorizedTestKey", value ? 1 : 0);
    }
    
    public boolean isMemorizedTest()
    {
        if (this.memorizedTestState == -1)
            this.memorizedTestState = Prefs.getIntPref("isMemorizedTestKey", 0);
        
        return (this.memorizedTestState == 1);
    }
    
    public static class WordList {
        
        private int listId;
        private String listName;
        
        public WordList(String data)
        {
            // Parses "id|name", so "3|Food" gives id 3 and the name Food.
            String[] parts = StringSanitizer.splitByChar(data, '|');
            this.listId = Integer.parseInt(parts[0]);
            this.listName = parts[1];
        }
        
        private WordList()
        {
            
        }
        
        private String toStorageString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append(this.listId);
            builder.append("|");
            builder.append(this.listName);
            
            return builder.toString();
        }
        
        public int getListId()
        {
            return this.listId;
        }
        
        public String getListName()
        {
            return this.listName;
        }
        
        void setListId(int newId){
            this.listId = newId;
        }
        
        /**
         * '#', '|' and '&' become '?' because they separate fields in the stored string, so "A&B"
         * is stored as "A?B".
         */
        void setListName(String name){
            String sanitized = name.replace('#', '?');
            sanitized = sanitized.replace('|', '?');
            sanitized = sanitized.replace('&', '?');

            this.listName = sanitized;
        }
        
        @Override
        public String toString()
        {
            return this.listName;
        }
    }
}
