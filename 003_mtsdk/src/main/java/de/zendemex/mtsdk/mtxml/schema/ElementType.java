/*
 * Models one schema element type: its base-type chain, the child element occurrences and
 * attributes it declares, and the types derived from it. The constructor registers the new type
 * with every ancestor, so hasDerived answers for any level of the chain. It also derives a default
 * element name by stripping the type suffix from the type's name. A schema builder fills the type
 * through addLocalElement, addElementRef and addAttribute. getElement falls back to the schema's
 * global elements and their substitution affiliations, and stores each such match as a new
 * reference occurrence so the next lookup finds it directly.
 */
package de.zendemex.mtsdk.mtxml.schema;

import com.sun.xml.xsom.XSElementDecl;

import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.defaults.DefaultValue;
import de.zendemex.mtsdk.util.QName;
import de.zendemex.mtsdk.util.ValueOrderPreservingMap;

import java.util.ArrayList;
import java.util.List;

public final class ElementType extends AbstractNodeType<MtXmlSchemaElement> implements MtXmlSchemaElementType {


    /** Inheritance reference to our base type or null in case we have none. */
    private final ElementType baseType;

    /** reference to our owning element type */
    private final ElementType owningType;

    /**
     * The constructor keeps the type's own qName when removeTypeSuffixFromeTypeName returns the
     * same String instance, otherwise it builds a QName from the shortened name in the same
     * namespace; with a null name both sides are null and qName is kept.
     */
    private final QName defaultElementQName;

    /** whether this type is simple and whether it allows text nodes as children */
    private final boolean isSimple, allowsTextNodes;

    /** list of directly declared element occurrences and map of all element occurrences (including affiliations) */
    private final ArrayList<MtXmlSchemaElementOccurrence> elements = new ArrayList<MtXmlSchemaElementOccurrence>();
    /**
     * Holds every occurrence under its QName, including affiliation-only references that the
     * elements list leaves out.
     */
    private final NodeMap<MtXmlSchemaElementOccurrence> allElementsMap = new NodeMap<MtXmlSchemaElementOccurrence>();
    /** map of all attributes (with attributeGroups and derivation of types) */
    private final ValueOrderPreservingMap<String, MtXmlSchemaAttribute> attributeMap = new ValueOrderPreservingMap<String, MtXmlSchemaAttribute>();
    /**
     * Filled by the constructors of types that have this type anywhere in their base chain, not
     * just by direct subtypes.
     */
    private final NodeMap<ElementType> derivedTypes = new NodeMap<ElementType>();

    /**
     * Null until setOwningElement is called; while null, getOwningPreNode falls back to
     * owningType.
     */
    private MtXmlSchemaElementInstance owningElement = null;


    public ElementType(Schema schema, ElementType baseType, QName qName, ElementType owningType, boolean isSimple,
            boolean allowsTextNodes) {
        super(schema, qName);
        this.baseType = baseType;
        this.owningType = owningType;
        this.isSimple = isSimple;
        this.allowsTextNodes = allowsTextNodes;

        String name = getName();
        String nameWithoutSuffix = name != null ? MtXml.removeTypeSuffixFromeTypeName(name) : null;
        defaultElementQName = name == nameWithoutSuffix ? qName : MtXml.getQName(nameWithoutSuffix,
                qName.getNamespaceURI());

        // Walks the whole ancestor chain through the parameter, leaving the field untouched: for C
        // extends B extends A, constructing C adds C to both B's and A's derivedTypes.
        while (baseType != null) {
            baseType.addDerived(this);
            baseType = baseType.getBaseType();
        }
    }

    private void addDerived(ElementType derivedType) {
        derivedTypes.put(derivedType);
    }

    @Override
    public boolean hasDerived() {
        return !derivedTypes.isEmpty();
    }

    /**
     * With tryMe false the own map is skipped and the search starts at the base type; the nearest
     * type in the chain that holds the name wins, and null comes back when none does.
     */
    private MtXmlSchemaElementOccurrence getElementRecursively(String name, String namespace, boolean tryMe) {
        MtXmlSchemaElementOccurrence element = null;
        if (tryMe) {
            element = allElementsMap.get(name, namespace);
            if (element != null) {
                return element;
            }
        }
        if (this.hasBaseType()) {
            element = getBaseType().getElementRecursively(name, namespace, true);
        }
        return element;
    }

    /**
     * Same chain walk as for elements, keyed by the attribute's composed QName string.
     */
    private MtXmlSchemaAttribute getAttributeRecursively(QName attrQName, boolean tryMe) {
        MtXmlSchemaAttribute attr = null;
        if (tryMe) {
            attr = attributeMap.get(attrQName.getComposed());
            if (attr != null) {
                return attr;
            }
        }
        if (this.hasBaseType()) {
            attr = getBaseType().getAttributeRecursively(attrQName, true);
        }
        return attr;
    }

    /**
     * An affiliation-only occurrence is findable by QName through allElementsMap but is not listed
     * by getElements.
     */
    private void addElementOccurrence(MtXmlSchemaElementOccurrence element, boolean isOnlyViaAffiliation) {

        if (!isOnlyViaAffiliation) {
            elements.add(element);
        }
        allElementsMap.put(element.getQName(), element);
    }

    /**
     * Builds a LocalElementInstance whose type comes from the visitor and whose affiliate element
     * is the global element named by the declaration's substitution affiliation, then adds it as a
     * direct occurrence.
     */
    void addLocalElement(Schema.MyXSVisitor sv, ElementType owningType, XSElementDecl elemDecl, boolean isRequiredValue,
            boolean isMultiValued) {
        assert elemDecl != null;

        MtXmlSchemaElementOccurrence tmp;

        String eName = elemDecl.getName();
        String eNamespace = elemDecl.getTargetNamespace();

        // search in base types for elements with the same name and namespace
        tmp = getElementRecursively(eName, eNamespace, false);

        // add new element
        tmp = new LocalElementInstance(sv.getOrCreateType(elemDecl.getType(), owningType), Schema.getQName(elemDecl),
                Schema.createDefaultValue(elemDecl.getDefaultValue()), owningType,
                sv.getOrCreateGlobalElement(elemDecl.getSubstAffiliation()), isRequiredValue, isMultiValued);
        addElementOccurrence(tmp, false);
    }

    ElementReference addElementRef(ElementInstance element, boolean isRequiredValue, boolean isMultiValued,
            boolean isOnlyViaAffiliation) {
        ElementReference elemRef = element.createRef(this, isRequiredValue, isMultiValued);
        addElementOccurrence(elemRef, isOnlyViaAffiliation);
        return elemRef;
    }

    /**
     * If a base type already holds an attribute under the same composed name, that object is
     * stored here unchanged and attrType and the default are not used; otherwise a new Attribute
     * owned by this type is created.
     */
    void addAttribute(QName name, AttributeType attrType, DefaultValue defaultValueString) {
        MtXmlSchemaAttribute attr = getAttributeRecursively(name, false);
        if (attr == null) {
            attr = new Attribute(this, attrType, name, defaultValueString);
        }
        attributeMap.put(name.getComposed(), attr);
    }

    void setOwningElement(MtXmlSchemaElementInstance owningElement) {
        this.owningElement = owningElement;
    }

    @Override
    public MtXmlSchemaElementType getOwningType() {
        return owningType;
    }

    @Override
    public MtXmlSchemaElement getOwningElement() {
        return owningElement;
    }

    @Override
    public MtXmlSchemaPreNode getOwningPreNode() {
        return owningElement != null ? owningElement : owningType;
    }

    @Override
    public boolean isLocal() {
        // A type without a qName, that is, an anonymous type, counts as local.
        return getQName() == null;
    }

    @Override
    public boolean isSimple() {
        return isSimple;
    }

    @Override
    public boolean hasBaseType() {
        return baseType != null;
    }

    @Override
    public ElementType getBaseType() {
        return baseType;
    }

    @Override
    public MtXmlSchemaAttribute getAttribute(QName qName) {
        return attributeMap.get(qName.getComposed());
    }

    @Override
    public MtXmlSchemaAttribute getAttribute(String name) {
        return attributeMap.get(name);
    }

    @Override
    public List<MtXmlSchemaAttribute> getAttributes() {
        return attributeMap.values();
    }

    @Override
    public MtXmlSchemaElementOccurrence getElement(String name) {
        // A bare name is always resolved in the MtXml.NAMESPACE_URI namespace.
        return getElement(MtXml.getQName(name, MtXml.NAMESPACE_URI));
    }

    @Override
    public MtXmlSchemaElementOccurrence getElement(QName qName) {
        // If global element X substitutes for Y and this type holds Y, asking for X misses the map
        // and walks X to Y. It finds Y's occurrence and adds an affiliation-only reference to X
        // with Y's required and multi-valued flags. Null comes back when the name is no global
        // element or no affiliate in the chain is held here.
        MtXmlSchemaElementOccurrence ret = allElementsMap.get(qName);
        if (ret == null) {
            ElementInstance search = getSchema().getGlobalElement(qName);
            final ElementInstance gStartElement = search;
            MtXmlSchemaElementOccurrence gOcc;
            if (search != null) {
                // walk up the substitution affiliations until an occurrence in this type is found
                while ((gOcc = allElementsMap.get(search)) == null) {
                    if (!search.hasAffiliateElement()) {
                        break;
                    }
                    search = search.getAffiliateElement();
                }
                if (gOcc != null) {
                    ret = addElementRef(gStartElement, gOcc.isRequiredValue(), gOcc.isMultiValued(), true);
                }
            }
        }
        return ret;
    }

    @Override
    public List<MtXmlSchemaElementOccurrence> getElements() {
        // Returns the internal list itself, so callers see later additions.
        return elements;
    }

    public QName getDefaultElementQName() {
        return defaultElementQName;
    }

    @Override
    public boolean allowsTextNodes() {
        return allowsTextNodes;
    }


}
