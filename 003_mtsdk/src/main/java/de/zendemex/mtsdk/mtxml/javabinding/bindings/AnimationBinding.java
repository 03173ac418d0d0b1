/*
 * Maps a project's animations to and from MtXml. Parsing builds a new Animation with
 * AnimationParser and adds it to the parent MtProject. Generation runs a ReflectiveGenerator for
 * each project animation, whose addChildrenToElement turns each sub-animation's path into nested
 * elements and shares leading elements with the previous sub-animation's path. The static
 * accessors are read-only: they let schema attributes such as relative, type and the script refs
 * read values from sub-animations during generation, and they throw UnsupportedOperationException
 * if asked to set.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtxml.IMtXmlGenerator;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.ReflectiveGenerator;
import de.zendemex.mtsdk.mtxml.animation.AnimationParser;
import de.zendemex.mtsdk.mtxml.animation.AnimationScriptRef;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.AbstractBooleanPropertyAccessor;
import de.zendemex.mtsdk.mtxml.javabinding.accessors.AbstractStringPropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaAttribute;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import java.util.List;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AnimationBinding implements MtXmlJavaBinding, MtObjectFactory<Animation> {
    
    private final MtXmlSchemaElement schemaElement;

    public AnimationBinding(MtXmlSchemaElement schemaElement) {
        this.schemaElement = schemaElement;
    }

    /**
     * Reads the type of an animated value; parentMtO must be an Animation.MtAnimatedValue, or the
     * cast fails.
     */
    private static final PropertyAccessor animatedValueTypeAccessor = new AbstractStringPropertyAccessor() {
        @Override
        public void setValueByString(MtObject parentMtO, String text) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getValueStringOrNullIfNotSet(MtObject parentMtO) {
            return ((Animation.MtAnimatedValue) parentMtO).getType();
        }
    };
    
    private static final PropertyAccessor animatedValueRelativeAccessor = new AbstractBooleanPropertyAccessor() {
       
        @Override
        protected void setValue(MtObject parentMtO, boolean value) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected boolean getValue(MtObject parentMtO) {
            return ((Animation.MtAnimatedValue) parentMtO).isRelative();
        }
    };

    /**
     * This and the next two accessors each read one reference from an AnimationScriptRef, for the
     * initRef, animRef and finishRef attributes.
     */
    private static final PropertyAccessor initRefAccessor = new AbstractStringPropertyAccessor() {

        @Override
        public void setValueByString(MtObject parentMtO, String text) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getValueStringOrNullIfNotSet(MtObject parentMtO) {
            return ((AnimationScriptRef) parentMtO).getInitRef();
        }
    };
    
    private static final PropertyAccessor animRefAccessor = new AbstractStringPropertyAccessor() {

        @Override
        public void setValueByString(MtObject parentMtO, String text) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getValueStringOrNullIfNotSet(MtObject parentMtO) {
            return ((AnimationScriptRef) parentMtO).getAnimRef();
        }
    };
    
    private static final PropertyAccessor finishRefAccessor = new AbstractStringPropertyAccessor() {

        @Override
        public void setValueByString(MtObject parentMtO, String text) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getValueStringOrNullIfNotSet(MtObject parentMtO) {
            return ((AnimationScriptRef) parentMtO).getFinishRef();
        }
    };
    
    private static final IMtXmlGenerator<MtObject> GENERATOR = new ReflectiveGenerator() {
        @Override
        protected void addChildrenToElement(MtXmlGeneratorSession generatorSession, MtObject mto, Element xmlElement, MtXmlSchemaElement schemaElement) {
            Animation a = (Animation) mto;
            Document ownerDocument = xmlElement.getOwnerDocument();
            
            List<Animation.MtSubAnimation> animatedValues = a.getSubAnimationes();
            // The stacks hold the chain of elements built for the previous sub-animation's path,
            // one XML element and its schema element per level.
            Stack<MtXmlSchemaElement> currentSchemaElements = new Stack<MtXmlSchemaElement>();
            Stack<Element> currentXmlElements = new Stack<Element>();
            
            for (Animation.MtSubAnimation subAnimation : animatedValues) {
                List<String> path = subAnimation.getPath();
                
                int i;
                // Counts how many leading path names match the open chain, e.g. previous path
                // a/b/c and new path a/b/d give i = 2, so a and b are reused.
                for (i = 0; i < currentXmlElements.size() && i < path.size() && currentXmlElements.get(i).getNodeName()
                        .equals(path.get(i)); i++) {
                    // do nothing
                }
                // Dropping the deeper levels keeps both stacks as long as the reused prefix; with
                // i = 0 the new elements hang directly under the animation element.
                currentXmlElements.setSize(i);
                currentSchemaElements.setSize(i);
                
                // When the whole path matches, no element is created below and the attributes are
                // added to the existing last element.
                Element currentXmlElement = currentXmlElements.isEmpty() ? xmlElement : currentXmlElements.peek();
                MtXmlSchemaElement currentSchemaElement = currentSchemaElements.isEmpty() ? schemaElement
                        : currentSchemaElements.peek();
                
                // Creates the remaining levels; only the last one carries value text, and only for
                // an animated value.
                for (; i < path.size(); i++) {
                    Element newElement;
                    
                    if (i == path.size() - 1) {
                        if (subAnimation instanceof Animation.MtAnimatedValue) {
                            newElement = MtXmlGenerator.createMtXmlElementWithValue(ownerDocument, path.get(i), ((Animation.MtAnimatedValue) subAnimation).getValueText());
                        } else {
                            assert subAnimation instanceof Animation.MtAnimationScriptRef;
                            newElement = MtXmlGenerator.createMtXmlElement(ownerDocument, path.get(i));
                        }
                    } else {
                        newElement = MtXmlGenerator.createMtXmlElement(ownerDocument, path.get(i));
                    }
                    
                    currentXmlElements.push(newElement);
                    // Walks the schema one level down by name; once no schema element is known,
                    // the chain stays null.
                    currentSchemaElements.push(currentSchemaElement = currentSchemaElement != null ? currentSchemaElement.getElement(path.get(i)) : null);
                    // The receiver is evaluated before the assignment, so the new element is
                    // appended to the old parent and then becomes the parent for the next level.
                    currentXmlElement.appendChild(currentXmlElement = currentXmlElements.peek());
                }
                if (subAnimation instanceof Animation.MtAnimatedValue) {
                    MtXmlSchemaAttribute attribute;
                    
                    attribute = currentSchemaElement.getAttribute("relative");
                    // A binding is attached only to attributes that lack one, so the schema
                    // attribute keeps it for later sub-animations and later generations.
                    if (attribute != null && !attribute.hasMtXmlJavaBinding()) {
                        attribute.setMtXmlJavaBinding(MtXmlAttributePropertyBindingFactory.newBinding(attribute, animatedValueRelativeAccessor));
                    }
                    attribute = currentSchemaElement.getAttribute("type");
                    if (attribute != null && !attribute.hasMtXmlJavaBinding()) {
                        attribute.setMtXmlJavaBinding(MtXmlAttributePropertyBindingFactory.newBinding(attribute, animatedValueTypeAccessor));
                    }
                } else {
                    assert subAnimation instanceof Animation.MtAnimationScriptRef;
                    
                    MtXmlSchemaAttribute attribute = currentSchemaElement.getAttribute("initRef");
                    if (attribute != null && !attribute.hasMtXmlJavaBinding()) {
                        attribute.setMtXmlJavaBinding(MtXmlAttributePropertyBindingFactory.newBinding(attribute, initRefAccessor));
                    }
                    attribute = currentSchemaElement.getAttribute("animRef");
                    if (attribute != null && !attribute.hasMtXmlJavaBinding()) {
                        attribute.setMtXmlJavaBinding(MtXmlAttributePropertyBindingFactory.newBinding(attribute, animRefAccessor));
                    }
                    attribute = currentSchemaElement.getAttribute("finishRef");
                    if (attribute != null && !attribute.hasMtXmlJavaBinding()) {
                        attribute.setMtXmlJavaBinding(MtXmlAttributePropertyBindingFactory.newBinding(attribute, finishRefAccessor));
                    }
                }
                
                // Runs after the bindings above are in place, so relative, type or the refs
                // already have a binding when the attributes are added.
                MtXmlGenerator.addAttributesToElement(generatorSession, subAnimation, currentXmlElement, currentSchemaElement);
            }
        }
    };

    protected IMtXmlGenerator<MtObject> getGenerator() {
        // Returns the shared static generator; the class is final, so no subclass replaces it.
        return GENERATOR;
    }

    @Override
    public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMtO, Element parentXmlElement) {
        Document ownerDocument = parentXmlElement.getOwnerDocument();
        // parentMtO must be an MtProject; each animation becomes one child element, in list order.
        for (MtAnimation animation : ((MtProject) parentMtO).getAnimations()) {
            parentXmlElement.appendChild( getGenerator().generate(generatorSession, animation, schemaElement, ownerDocument) );
        }
    }

    @Override
    public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node xmlNode) {
        AnimationParser animationParser = new AnimationParser();
        
        Animation animation = createMtObjectInstance();
        // The animation is filled before it is added to the project.
        animationParser.parse(parserSession, animation, schemaElement, xmlNode);
        ((MtProject) parentMtO).addAnimation(animation);
    }
    
    @Override
    public MtObjectFactory<Animation> getMtObjectFactory() {
        return this;
    }

    @Override
    public Class<Animation> getMtObjectClass() {
        return Animation.class;
    }

    @Override
    public Animation createMtObjectInstance() {
        // Each call returns a new Animation for parseXmlNode to fill.
        return new Animation();
    }
}
