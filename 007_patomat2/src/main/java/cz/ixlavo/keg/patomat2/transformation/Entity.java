/*
 * Pairs an entity name with its pattern entity type, either converting a type string through
 * OntologyPatternImpl.getType or leaving the type unset.
 */
package cz.ixlavo.keg.patomat2.transformation;

import cz.ixlavo.keg.patomat2.transformation.pattern.OntologyPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.OntologyPatternImpl;

class Entity  
{
    private String name;
    private OntologyPattern.EntityType type;

    public Entity(String name, String type)
    {
        this.name = name;
        this.type =  OntologyPatternImpl.getType(type); //converts type string to EntityType
    }

    /**
     * Leaves the type null, so callers of getType must handle a missing type.
     */
    public Entity(String name) {
        this.name = name;
        this.type =   null;
    }

    public String getName() {
        return name;
    } 

    public OntologyPattern.EntityType getType() {
        return type;
    }
}
