/*
 * Plain holder of a name detection condition: two entity expressions, a measure, a threshold and a
 * pattern type. The string setters map lower-case keywords onto the enums. The placeholder getters
 * scan the entity expressions with a regular expression for tokens starting with ?. The main
 * method builds one sample condition and prints it and its placeholders.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameDetectionPatternImpl implements NameDetectionPattern {

    /**
     * Defaults to 0.0 until setThreshold is called.
     */
    private float threshold;

    private MeasureType measureType;
    
    private String entity1;
    private String entity2;
    private NamePatternType namePatternType;

    public MeasureType getMeasureType() {
        return measureType;
    }

    public float getThreshold() {
        return threshold;
    }

    /**
     * Matching is exact and case-sensitive. An unrecognised string such as Equal leaves the
     * previous measure unchanged, which is null on a new object. A null string throws
     * NullPointerException.
     */
    public void setMeasureType(String type) {
        if (type.equals("equal")) {
            measureType = NameDetectionPattern.MeasureType.EQUAL;
        } else if (type.equals("unequal")) {
            measureType = NameDetectionPattern.MeasureType.UNEQUAL;
        } else if (type.equals("levenshtein")) {
            measureType = NameDetectionPattern.MeasureType.LEVENSHTEIN;            
        } else if (type.equals("jaro")) {
            measureType = NameDetectionPattern.MeasureType.JARO;            
        } else if (type.equals("hypernym")) {
            measureType = NameDetectionPattern.MeasureType.HYPERNYM;            
        } else if (type.equals("not_hypernym")) {
            measureType = NameDetectionPattern.MeasureType.NOT_HYPERNYM;            
        }
    }

    public void setMeasureType(NameDetectionPattern.MeasureType type) {
        this.measureType = type;
    }
    
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
    
    public String getEntity1() {
        return entity1;
    }

    public String getEntity2() {
        return entity2;
    }

    public void setEntity1(String entity1) {
        this.entity1 = entity1;
    }

    public void setEntity2(String entity2) {
        this.entity2 = entity2;
    }

    @Override
    public String toString() {
        // Comma-joined, with the float threshold in Java's default form; the sample in main prints
        // head_noun(?OP1_A),head_noun(?OP1_P),1.0,EQUAL,COMPARISON.
        return entity1 + "," + entity2+ "," + getThreshold() + "," + measureType + "," + namePatternType;
    }

    /**
     * Same rules as the string measure setter: only comparison and exist are recognised, and any
     * other value leaves the type as it was.
     */
    public void setNamePatternType(String type) {
        if (type.equals("comparison")) {
            namePatternType = NamePatternType.COMPARISON;
        } else if (type.equals("exist")) {
            namePatternType = NamePatternType.EXIST;
        }
    }

    public void setNamePatternType(NamePatternType type) {
        namePatternType = type;
    }

    public NamePatternType getNamePatternType() {
        return namePatternType;
    }
   
    /**
     * Entity1's placeholders come first, then entity2's. Duplicates are kept, so ?X in both gives
     * [?X, ?X].
     */
    public ArrayList<String> getInvolvedPlaceholders() {
        ArrayList<String> results = new ArrayList<String>();
        results.addAll(getInvolvedPlaceholdersEntity1());
        results.addAll(getInvolvedPlaceholdersEntity2());
        return results;
    }

    public ArrayList<String> getInvolvedPlaceholdersEntity1() {
        String s = entity1;
        // Matches a ? followed by any run of letters, digits or underscores: head_noun(?OP1_A)
        // yields ?OP1_A, and a lone ? also matches as just ?. entity1 must be set, because
        // matching null throws NullPointerException.
        Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");
        Matcher matcher = pat.matcher(s);
        ArrayList<String> placeholders = new ArrayList<String>();
        while (matcher.find()) {
            placeholders.add(matcher.group());
        }

        return placeholders;
    }
    
    public ArrayList<String> getInvolvedPlaceholdersEntity2() {
        // Unlike entity1, a missing second entity is allowed and contributes no placeholders.
        if (entity2 == null) return new ArrayList<String>();
        String s = entity2;
        Pattern pat = Pattern.compile("\\?[0-9a-zA-Z_]*");
        Matcher matcher = pat.matcher(s);
        ArrayList<String> placeholders = new ArrayList<String>();
        while (matcher.find()) {
            placeholders.add(matcher.group());
        }

        return placeholders;
    }

    /**
     * Returns null, so callers must check before iterating.
     */
    public  HashSet<NameDetectionPattern> getNDPtoReplicate() {
        return null;
    }

    public static void main(String[] args) {
        
        // Fields are set directly because main is inside the class; the second print shows
        // [?OP1_A, ?OP1_P].
        NameDetectionPatternImpl ndp =new  NameDetectionPatternImpl();
        ndp.threshold = 1.0f;
        ndp.entity1 = "head_noun(?OP1_A)";
        ndp.entity2 = "head_noun(?OP1_P)";
        ndp.measureType = MeasureType.EQUAL;
        ndp.namePatternType = NamePatternType.COMPARISON;
        
         System.out.println(ndp);
        System.out.println(ndp.getInvolvedPlaceholders());
        
    }
}
