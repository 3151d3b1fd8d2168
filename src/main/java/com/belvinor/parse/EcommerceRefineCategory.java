/*
 * Tree node for a product-filter category, holding a type, caption and key, nested categories in
 * subItems, option entries and the currently selected values. setRefineValues keeps a single
 * selection for the single and category types and accumulates selections for other types.
 * getRootCategory searches options recursively for an id. shortSelectedRefineValueDescription
 * turns the selections into a short label, and for the extension type it recurses into subItems.
 */
package com.belvinor.parse;

import com.belvinor.util.ALCUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Iterative structure to store menu items
 */

public class EcommerceRefineCategory implements Serializable {

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Controls how values are selected and described. The values checked in this class are single,
     * category, extension, price and boolean. It must be non-null before setRefineValues or
     * shortSelectedRefineValueDescription is called, since both call equals on it.
     */
    private String type;
    private String caption;
    private String key;
    /**
     * Within this class, subItems is read only for extension descriptions, while options is what
     * getRootCategory searches.
     */
    private ArrayList<EcommerceRefineCategory> subItems = new ArrayList<>();
    private ArrayList<EcommerceSubCategory> options = new ArrayList<>();
    private ArrayList<ECommerceRefineValue> refineValues = new ArrayList<>();

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public ArrayList<EcommerceRefineCategory> getSubItems() {
        return subItems;
    }

    public ArrayList<EcommerceSubCategory> getOptions() {
        return options;
    }

    /**
     * Appends to subItems, not to options.
     */
    public void addRefineOption(EcommerceRefineCategory body)
    {
        subItems.add(body);
    }


    public ArrayList<ECommerceRefineValue> getRefineValues() {
        return refineValues;
    }

    /**
     * For single and category types, earlier selections are removed first, so the list ends up
     * holding just body. Other types append, so a price category can hold both a MinPrice and a
     * maximum value.
     */
    public void setRefineValues(ECommerceRefineValue body)
    {
        ALCUtils.debugLog("type",type);
        if(type.equals("single") || type.equals("category")) {
            refineValues.removeAll(getRefineValues());
            ALCUtils.debugLog("position",type);
        }

        refineValues.add(body);
    }

    /**
     * Returns this node if one of its direct options has the given id. Otherwise it returns the
     * first non-null result of each option's own getRootCategory, in list order, or null if
     * nothing matches. Every option's getId must be non-null.
     */
    public Object getRootCategory(String Id) {

        Object category = this;

        for(int i=0; i<getOptions().size(); i++){
            EcommerceSubCategory subCategory = getOptions().get(i);

            if(subCategory.getId().equals(Id)){
                return category;
            }else{

                Object rootCategory = subCategory.getRootCategory(Id);
                if(rootCategory!=null){
                    return rootCategory;
                }

            }
        }

        return null;
    }


    /**
     * Builds a display label from the selected values, and returns "" when nothing is selected or
     * nothing applies.
     */
    public String shortSelectedRefineValueDescription(){

        String refineValueDesc = "";
        ECommerceRefineValue refineValue;

        ArrayList<ECommerceRefineValue> selectedRefineOptionList = getRefineValues();
        int refineOptionListSize = selectedRefineOptionList.size();

        //"extension"
        if(!type.equals("extension")){

            // filter refine option if any
            if(refineOptionListSize > 0){

                //price
                if(type.equals("price")) {

                    ECommerceRefineValue maxPrice,minPrice;
                    maxPrice = minPrice = null;

                    // Any value whose id is not MinPrice (compared ignoring case) counts as the
                    // maximum. If several of one kind are present, the last one wins.
                    for (int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++) {
                        refineValue = selectedRefineOptionList.get(refineIndex);

                        if (refineValue.getId().equalsIgnoreCase("MinPrice")) {
                            minPrice = refineValue;
                        } else {
                            maxPrice = refineValue;
                        }
                    }

                    // Empty values count as absent. For example, min 10 and max 50 give "10 - 50",
                    // only min 10 gives "Over 10", only max 50 gives "Under 50", and neither gives
                    // "".
                    boolean hasMinPrice = (minPrice!=null && !minPrice.getValue().isEmpty());
                    boolean hasMaxPrice = (maxPrice!=null && !maxPrice.getValue().isEmpty());

                    //both min Price and Max Price present
                    if(hasMinPrice && hasMaxPrice){
                        refineValueDesc = refineValueDesc.concat(String.format("%s - %s",minPrice.getValue(),maxPrice.getValue()));
                    }else{
                        if (hasMinPrice) {
                            String minString = String.format("Over %s", minPrice.getValue());
                            refineValueDesc= refineValueDesc.concat(minString);
                        } else if (hasMaxPrice) {
                            String maxString = String.format("Under %s", maxPrice.getValue());
                            refineValueDesc= refineValueDesc.concat(maxString);
                        }
                    }


                }else if(type.equals("boolean")){

                    // Only the first selected value is read, and its caption is shown only when
                    // its value is exactly "true".
                    refineValue = selectedRefineOptionList.get(0); // should only contains one option
                    String status = refineValue.getValue();
                    if(status.equals("true")) {
                        refineValueDesc = refineValueDesc.concat(refineValue.getCaption());
                    }

                }else{
                    String valueStr = null;
                    String captionStr ;

                    // Other types join the captions with commas and no spaces, so Red then Blue
                    // gives "Red,Blue".
                    for(int refineIndex = 0; refineIndex<selectedRefineOptionList.size(); refineIndex++){
                        refineValue = selectedRefineOptionList.get(refineIndex) ;

                        if(valueStr==null){
                            valueStr = refineValue.getCaption();
                        }else {
                            captionStr=refineValue.getCaption();
                            valueStr = valueStr.concat(String.format(",%s", captionStr));
                        }
                    }

                    if(valueStr.length()>0){
                        refineValueDesc = refineValueDesc.concat(valueStr);
                    }
                }
            }

        }else{ // is extension type
            // Extension nodes ignore their own refineValues and comma-join the non-empty
            // descriptions of their subItems. For example, "Red", "" and "Over 10" give "Red,Over
            // 10".
            EcommerceRefineCategory subFilterCategory;
            for (int subItemIndex = 0; subItemIndex < getSubItems().size(); subItemIndex++) {
                subFilterCategory = getSubItems().get(subItemIndex);
                String shortRefineValueStr = subFilterCategory.shortSelectedRefineValueDescription();

                if(!shortRefineValueStr.equals("")) {
                    if (!refineValueDesc.equals("")) {
                        refineValueDesc = refineValueDesc.concat(String.format(",%s", shortRefineValueStr));
                    } else {
                        refineValueDesc = shortRefineValueStr;
                    }
                }
            }
        }

        return refineValueDesc;
    }

}
