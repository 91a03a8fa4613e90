/*
 * Keeps a fixed catalogue of boat types in a static list that is built once, when the class loads,
 * and hands out filtered views of it. Each entry pairs a hull kind (Monohull, Catamaran or RC)
 * with a display name, an alias, a group (DEFAULT, OTHER or NOT IN RACE), a drawable icon and a
 * selectable flag. getAllSelectableBoatType returns the shared entries themselves, while
 * getAllByType returns fresh copies. Only the copies can therefore be marked selected without
 * changing the catalogue.
 */
package com.obvetor.application.entity;

import com.obvetor.application.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoatType implements Serializable{
    /**
     * These three constants match the group values stored in category.
     */
    public static final String DEFAULT_TYPE = "DEFAULT";
    public static final String OTHER_TYPE = "OTHER";
    public static final String NOT_IN_RACE = "NOT IN RACE";

    /**
     * These four constants match the hull kind stored in boatTypeCategory, which is the field
     * getAllByType filters on.
     */
    public static final String BOAT_TYPE_MONOHULL = "Monohull";
    public static final String BOAT_TYPE_CATAMARAN = "Catamaran";
    public static final String BOAT_TYPE_TRIMARAN = "Trimaran";
    public static final String BOAT_TYPE_RC = "RC";


    /**
     * Shared by all callers and kept in insertion order; getDefaultBoatType depends on the first
     * entry.
     */
    public static List<BoatType> allTypesList;

    /**
     * Holds the hull kind, such as Monohull. The separate category field holds the group.
     */
    String boatTypeCategory;
    String name;
    String alias;
    /**
     * Group value such as DEFAULT, OTHER or NOT IN RACE.
     */
    String category;

    /**
     * Selection state for lists. The copy constructor does not copy it, so every copy starts
     * unselected.
     */
    boolean selected = false;
    int icon;
    /**
     * False only for entries kept in the catalogue but filtered out of both selection lists.
     */
    boolean isSelectable = true;

    static {
        allTypesList = new ArrayList<>();

        // The three DEFAULT entries come first. Monohull, at index 0, is what getDefaultBoatType
        // returns.
        allTypesList.add(new BoatType("Monohull", "Monohull", "monohull", "DEFAULT", R.drawable.boattype_monohull));
        allTypesList.add(new BoatType("Catamaran", "Catamaran", "catamaran", "DEFAULT", R.drawable.boattype_catamaran));
        allTypesList.add(new BoatType("Trimaran", "Trimaran", "trimaran", "DEFAULT", R.drawable.boattype_trimaran));

        allTypesList.add(new BoatType("Monohull", "29er","29er", "OTHER", R.drawable.boattype_29er));
        allTypesList.add(new BoatType("Monohull", "49er", "49er", "OTHER", R.drawable.boattype_49er));
        allTypesList.add(new BoatType("Monohull", "470", "470", "OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull", "Finn", "finn", "OTHER", R.drawable.boattype_finn));
        allTypesList.add(new BoatType("Monohull", "J120", "j120", "OTHER", R.drawable.boattype_j120));
        allTypesList.add(new BoatType("Monohull", "J70", "j70", "OTHER", R.drawable.boattype_j70));
        allTypesList.add(new BoatType("Monohull", "Keelboat", "keelboat", "OTHER", R.drawable.boattype_keelboat));
        allTypesList.add(new BoatType("Monohull", "Laser", "laser", "OTHER", R.drawable.boattype_laser));
        allTypesList.add(new BoatType("Monohull", "Libera", "libera", "OTHER", R.drawable.boattype_libera));
        allTypesList.add(new BoatType("Monohull", "Melges", "melges", "OTHER", R.drawable.boattype_melges));
        allTypesList.add(new BoatType("Monohull", "Moth", "moth", "OTHER", R.drawable.boattype_moth));
        allTypesList.add(new BoatType("Monohull", "Musto", "musto", "OTHER", R.drawable.boattype_musto));
        allTypesList.add(new BoatType("Catamaran", "Nacra", "nacra", "OTHER", R.drawable.boattype_nacra));
        allTypesList.add(new BoatType("Monohull", "Rc44", "rc44", "OTHER", R.drawable.boattype_rc44));
        allTypesList.add(new BoatType("Monohull", "Rsx", "rsx", "OTHER", R.drawable.boattype_rsx));
        allTypesList.add(new BoatType("Catamaran", "M32", "m32", "OTHER", R.drawable.boattype_m32));

        // These four entries reuse the M32 icon.
        allTypesList.add(new BoatType("Catamaran", "Decision 35", "decision35", "OTHER", R.drawable.boattype_m32));
        allTypesList.add(new BoatType("Catamaran", "SL-33", "sl33", "OTHER", R.drawable.boattype_m32));
        allTypesList.add(new BoatType("Catamaran", "GC-32", "gc32", "OTHER", R.drawable.boattype_m32));
        allTypesList.add(new BoatType("Catamaran", "Ventilo 28", "ventilo28", "OTHER", R.drawable.boattype_m32));


        allTypesList.add(new BoatType("Catamaran", "Pauger 47", "pauger47", "OTHER", R.drawable.boattype_pauger47));
        allTypesList.add(new BoatType("Catamaran", "AC 45", "ac45", "OTHER", R.drawable.boattype_ac45));
        allTypesList.add(new BoatType("Catamaran", "Extreme 40", "extreme40", "OTHER", R.drawable.boattype_extreme40));
        // this is not for selection
        allTypesList.add(new BoatType("Catamaran", "Fifty Fifty", "fifty_fifty", "OTHER", R.drawable.boattype_pauger47, false));
        // Like Fifty Fifty above, this entry passes false for isSelectable. It stays in
        // allTypesList but is filtered out of both selection lists.
        allTypesList.add(new BoatType("Catamaran", "Patucelli", "patucelli", "OTHER", R.drawable.boattype_j70, false));


        allTypesList.add(new BoatType("Monohull", "Imoca", "imoca", "OTHER", R.drawable.boattype_imoca));

        allTypesList.add(new BoatType("Monohull", "Maxi", "maxi", "OTHER", R.drawable.boattype_maxi));
        allTypesList.add(new BoatType("Monohull", "Mini Maxi", "mini_maxi", "OTHER", R.drawable.boattype_mini_maxi));
        allTypesList.add(new BoatType("Monohull", "Swan Onedesign", "swan_onedesign", "OTHER", R.drawable.boattype_swan_ondesign));
        allTypesList.add(new BoatType("Monohull", "Tp52", "tp52", "OTHER", R.drawable.boattype_tp52));
        allTypesList.add(new BoatType("Monohull", "Wally", "wally", "OTHER", R.drawable.boattype_wally));
        allTypesList.add(new BoatType("Monohull", "Asso", "asso", "OTHER", R.drawable.boattype_asso));
        allTypesList.add(new BoatType("Monohull", "Dolphin", "dolphin", "OTHER", R.drawable.boattype_dolphin));
        allTypesList.add(new BoatType("Monohull", "DN", "dn", "OTHER", R.drawable.boattype_dn));

        // The only entry with hull kind RC and group NOT IN RACE; its alias is powerboat.
        allTypesList.add(new BoatType("RC", "Chase boat", "powerboat", "NOT IN RACE", R.drawable.boattype_powerboat));

        allTypesList.add(new BoatType("Catamaran", "AC 72", "ac72", "OTHER", R.drawable.boattype_ac72));


        allTypesList.add(new BoatType("Monohull","420", "420","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","Cadet", "cadet","OTHER", R.drawable.boattype_470));
        // "dn" is listed above already; this entry is not for selection
        allTypesList.add(new BoatType("Monohull","DN", "dn","OTHER", R.drawable.boattype_monohull, false));
        allTypesList.add(new BoatType("Monohull","Flying Dutchman", "flying_dutchman","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","Formula Kite", "formula_kite","OTHER", R.drawable.boattype_rsx));
        allTypesList.add(new BoatType("Monohull","ILCA4", "ilca_4","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","ILCA6", "ilca_6","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","ILCA7", "ilca_7","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","IQ Foil", "iq_foil","OTHER", R.drawable.boattype_rsx));
        allTypesList.add(new BoatType("Monohull","J24", "j_24","OTHER", R.drawable.boattype_monohull));
        allTypesList.add(new BoatType("Monohull","J80", "j_80","OTHER", R.drawable.boattype_monohull));
        allTypesList.add(new BoatType("Monohull","Melges 24", "melges24","OTHER", R.drawable.boattype_monohull));
        allTypesList.add(new BoatType("Monohull","Optimist", "optimist","OTHER", R.drawable.boattype_470));
        allTypesList.add(new BoatType("Monohull","Rowing Boat", "rowing_boat","OTHER", R.drawable.boattype_libera));
        allTypesList.add(new BoatType("Monohull","Swan", "swan","OTHER", R.drawable.boattype_monohull));
        allTypesList.add(new BoatType("Monohull","Wasp", "wasp","OTHER", R.drawable.boattype_moth));
    }

    /**
     * Filters by the selectable flag and returns the original instances in catalogue order, not
     * copies.
     */
    public static List<BoatType> getAllSelectableBoatType() {
        List<BoatType> selectableList = new ArrayList<>();
        for (BoatType type : allTypesList) {
            if (type.isSelectable()) {
                selectableList.add(type);
            }
        }
        return selectableList;
    }


    /**
     * Example: getAllByType(BOAT_TYPE_RC) yields one copy, Chase boat. An unknown or null category
     * yields an empty list, because equals simply returns false.
     */
    public static List<BoatType> getAllByType(String boatTypeCategory) {
        List<BoatType> boatTypeList = new ArrayList<>();
        for (BoatType type : allTypesList) {
            if (type.isSelectable() && type.getBoatTypeCategory().equals(boatTypeCategory)) {
                boatTypeList.add(new BoatType(type));
            }
        }
        return boatTypeList;
    }

    /**
     * Returns the shared Monohull instance, not a copy.
     */
    public static BoatType getDefaultBoatType() {
        return allTypesList.get(0);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public String getBoatTypeCategory() {
        return boatTypeCategory;
    }

    /**
     * Derives the alias by lowercasing the name, so "Laser" would get "laser". isSelectable keeps
     * its default of true.
     */
    private BoatType(String boatTypeCategory, String name, String category, int icon) {
        this.boatTypeCategory = boatTypeCategory;
        this.name = name;
        this.alias = name.toLowerCase();
        this.category = category;
        this.icon = icon;
    }

    /**
     * Takes an explicit alias for names such as "Decision 35", whose alias "decision35" is not
     * just the lowercased name. The entry stays selectable by default.
     */
    private BoatType(String boatTypeCategory, String name, String alias, String category, int icon) {
        this.boatTypeCategory = boatTypeCategory;
        this.name = name;
        this.category = category;
        this.alias = alias;
        this.icon = icon;
    }

    /**
     * COPY CONSTRUCTOR
     * @param boatType
     */
    public BoatType(BoatType boatType) {
        // Copies every field except selected, so a copy taken from a selected entry still starts
        // unselected.
        this.boatTypeCategory = boatType.boatTypeCategory;
        this.name = boatType.name;
        this.alias = boatType.alias;
        this.category = boatType.category;
        this.icon = boatType.icon;
        this.isSelectable = boatType.isSelectable;
    }

    /**
     * Used for catalogue entries that must exist, for example so an alias can be found in
     * allTypesList, but must stay out of selection lists.
     */
    private BoatType(String boatTypeCategory, String name, String alias, String category, int icon, boolean isSelectable) {
        this.boatTypeCategory = boatTypeCategory;
        this.name = name;
        this.category = category;
        this.alias = alias;
        this.icon = icon;
        this.isSelectable = isSelectable;
    }
}
