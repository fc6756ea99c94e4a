package com.telratec.tggame;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class SharedPreferencesHandler
{
	// Separator between the entries of a set stored as one string
	static final String regularEx = "|";
    public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defaultReturnValue)
    {
        String v = prefs.getString(key, "");
        if(!v.isEmpty()){
            // Quoted because a bare | is regex alternation and would split between every
            // character.
            String[] split = v.split(Pattern.quote(regularEx));
            // Stored entries win over the default, which is returned only when nothing is stored.
            defaultReturnValue = new HashSet<String>();
            for (String entry : split) {
                if(!entry.isEmpty()){
                    defaultReturnValue.add(entry);
                }
            }
        }
        return defaultReturnValue; 
    }

    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> v)
    {
        // A null set leaves the stored value unchanged; an empty one stores "", which reads back
        // as the default.
        if(v != null){
            String ss = "";
            Object[] objs = v.toArray();
            for(Object obj : objs){
                // Every entry gets a trailing |, so {a, b} becomes e.g. "a|b|"; an entry
                // containing | splits apart on reading.
                ss = ss + obj.toString();
                ss = ss + regularEx;
            }
            editor.putString(key, ss);
        }
        return editor;
    }
}
