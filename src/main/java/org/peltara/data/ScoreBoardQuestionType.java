package org.peltara.data;

import java.io.Serializable;
import java.util.Vector;

public class ScoreBoardQuestionType implements Serializable {

    private static final long serialVersionUID = 4125801182277605253L;
    
	private String description;
    /**
     * Kept in insertion order, and duplicates and nulls are accepted as given.
     */
    private Vector<String> categories;

    /**
     * Constructor that takes a description String.
     */
    public ScoreBoardQuestionType(String description) {
        this.description = description;
        categories = new Vector<String>();
    }

    /**
     * Add a category to the list.
     */
    public void addCategory(String inputCategory) {
        categories.addElement(inputCategory);
    }

    /**
     * Get the String descriptor for this QuestionType.
     */
    public String getTypeDescription() {
        return description;
    }

    /**
     * Get an array of the QuestionType's categories.
     */
    public String[] getCategories() {
        // A fresh array on each call, so changing it leaves the stored categories untouched.
        String[] categoryArrayOfStrings = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            categoryArrayOfStrings[i] = categories.elementAt(i);
        }

        return categoryArrayOfStrings;
    }

    public int getNumCategories() {
        return (categories.size());
    }
}
