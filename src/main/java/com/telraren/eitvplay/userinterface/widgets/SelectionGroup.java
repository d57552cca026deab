/*
 * Tracks the plan option views added to it and remembers the item of the last one to become
 * checked, passing that item to the listener at that moment. select checks an option again by
 * matching plan names or TVOD types, which lets a choice carry over to newly built options.
 * getInstallments derives the instalment count from the stored payment method.
 */
package com.telraren.eitvplay.userinterface.widgets;

import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.UserGroupInfo;

import java.util.ArrayList;
import java.util.List;

/** The plan options on screen, of which one is chosen. */
public class SelectionGroup {

    public interface SelectionListener {
        void onPlanSelected(Object selectedItem);
    }

    private final List<PlanOptionView> options = new ArrayList<>();
    private SelectionListener listener;
    private Object selectedItem;
    private String paymentMethod;

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void addOption(PlanOptionView option) {
        options.add(option);
        // Only becoming checked counts, so an option being unchecked leaves the earlier item in
        // selectedItem. The listener must be set before any option is checked, select included.
        option.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedItem = option.getItem();
                listener.onPlanSelected(selectedItem);
            }
        });
    }

    public void clear() {
        // Empties the list and the selection, but the options already removed keep their change
        // listeners.
        options.clear();
        selectedItem = null;
    }

    public int size() {
        return options.size();
    }

    /** Chooses the option of the item (the same plan or price, by name), else the first. */
    public void select(Object item) {
        for (PlanOptionView option : options) {
            // Items are compared by name string. An item that is neither a plan nor a price maps
            // to "" and matches only an option whose item also maps to "".
            if (name(option.getItem()).equals(name(item))) {
                option.setChecked(true);
                return;
            }
        }
        // With no match, the first option is checked; an empty group checks nothing.
        if (!options.isEmpty()) {
            options.get(0).setChecked(true);
        }
    }

    private static String name(Object item) {
        return item instanceof UserGroupInfo.PlanItem ? ((UserGroupInfo.PlanItem) item).getName()
                : item instanceof TVODPrice ? ((TVODPrice) item).tvod_type : "";
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    /** Card payments are in one instalment; the others have none. */
    public Integer getInstallments() {
        // Any payment method other than "card", including null before setPaymentMethod, gives
        // null.
        return "card".equals(paymentMethod) ? 1 : null;
    }
}
