package com.vivo.agent.model.carddata.setlist;

import java.util.List;

import kotlin.Pair;

/**
 * A dish made with the food, and its ingredients as (name, note) pairs.
 */
public class IngredientSetCardData extends SetCardDataBase {
    public static final int ITEM_TYPE = 79;
    private final List<Pair<String, String>> ingredients;

    public IngredientSetCardData(String picture, String title, String subtitle, String brief, String keyword,
            List<Pair<String, String>> ingredients) {
        super(ITEM_TYPE, picture, title, subtitle, brief, keyword);
        this.ingredients = ingredients;
    }

    public List<Pair<String, String>> getIngredients() {
        return ingredients;
    }
}
