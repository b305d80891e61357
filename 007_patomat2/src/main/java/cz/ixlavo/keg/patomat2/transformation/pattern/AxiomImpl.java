/*
 * Holds an axiom's text together with a flag marking it recursive, with equality defined over
 * both.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern;

public class AxiomImpl {
    private String content;
    private boolean recursive;

    public AxiomImpl(){
        this.content = "";
        this.recursive = false;
    }

    public AxiomImpl(String content, boolean recursive)    {
        this.content = content;
        this.recursive = recursive;
    }

    public String getContent() {
        return content;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AxiomImpl && ((AxiomImpl) o).content.equals(content) && ((AxiomImpl) o).recursive == recursive;
    }

    /**
     * Doubling the content hash and adding the flag keeps hashes consistent with equals: a content
     * hash of 5 gives 11 when recursive and 10 otherwise. A null content makes equals and hashCode
     * throw NullPointerException.
     */
    @Override
    public int hashCode() {
        return content.hashCode() * 2 + (recursive ? 1 : 0);
    }
}
