/*
 * Describes a naming condition on one or two entity expressions. The condition is either compared
 * by a measure type against a threshold or only required to exist. It also reports the ?-prefixed
 * placeholders those expressions mention.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashSet;

public interface NameDetectionPattern {

    enum MeasureType{
        EQUAL, UNEQUAL, LEVENSHTEIN, JARO, HYPERNYM, NOT_HYPERNYM; 
    }
        
    enum NamePatternType{
        COMPARISON, EXIST;
    }

    MeasureType getMeasureType();

    float getThreshold();

    void setMeasureType(String type);

    void setThreshold(float threshold);

    void setMeasureType(MeasureType type);

    String getEntity1();

    String getEntity2();

    void setEntity1(String entity1);

    void setEntity2(String entity2);

    /**
     * The String overloads of the type setters accept only the lower-case keywords the
     * implementation recognises.
     */
    void setNamePatternType(String type);

    void setNamePatternType(NamePatternType type);

    NamePatternType getNamePatternType();

    ArrayList<String> getInvolvedPlaceholders();    
    ArrayList<String> getInvolvedPlaceholdersEntity1();
    ArrayList<String> getInvolvedPlaceholdersEntity2();
    HashSet<NameDetectionPattern> getNDPtoReplicate();
}
