/*
 * Holds a study-list category's id, name and default flag; count asks the native layer how many
 * items that id holds.
 */
package com.altatro.dict;

import com.altatro.dict.util.JniApi;

public class CategoryItem {
    public long id = -1;
    public String name;
    public boolean isDefault;

    public int count() {
        return JniApi.getStudyListItemCount(JniApi.ptr_Customize(), this.id);
    }

    @Override
    public String toString() {
        return this.isDefault ? name + " (默认)" : name;
    }
}
