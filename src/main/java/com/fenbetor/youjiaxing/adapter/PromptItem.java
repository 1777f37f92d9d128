package com.fenbetor.youjiaxing.adapter;

import android.graphics.drawable.Drawable;

/**
 * One search category row: its icon and name, and the text typed so far, which the row offers to
 * search for.
 */
public class PromptItem {

    private Drawable icon;
    private String name;
    /**
     * Null until setPrompt is called; the constructor leaves it unset.
     */
    private String prompt;

    /**
     * Icon and name are fixed; only the prompt changes as the user types.
     */
    public PromptItem(Drawable icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
