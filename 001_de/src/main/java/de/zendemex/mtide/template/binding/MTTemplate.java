package de.zendemex.mtide.template.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse f√ºr MTTemplateType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="MTTemplateType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Description" type="DescriptionType"/&gt;
 *         &lt;element name="MetaData" type="MetaDataType" minOccurs="0"/&gt;
 *         &lt;element name="TemplateRoot" type="TemplateRootType" minOccurs="0"/&gt;
 *         &lt;element name="WebTemplateRoot" type="WebTemplateRootType" minOccurs="0"/&gt;
 *         &lt;element name="OptionsAdapter" type="DataAdapterType" minOccurs="0"/&gt;
 *         &lt;element name="InputSchema" type="FileLocationType"/&gt;
 *         &lt;element name="DataAdapter" type="DataAdapterType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="ExportAdapter" type="ExportAdapterType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="Parameter" type="ParameterType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="MTTarget" type="MTTargetType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="JSTarget" type="JSTargetType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="WebTarget" type="WebTargetType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="ExecutableTarget" type="ExecutableTargetType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="ExportTarget" type="ExportTargetType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="TranslationList" type="TranslationListType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}double" /&gt;
 *       &lt;attribute name="uuid" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MTTemplateType", propOrder = { "description",
		"metaData", "templateRoot", "webTemplateRoot", "optionsAdapter",
		"inputSchema", "dataAdapters", "exportAdapter", "parameters",
		"mtTargets", "jsTarget", "webTargets", "execTargets", "exportTarget",
		"translationList" })
public class MTTemplate {

	// This type has no root element annotation. It is written and read as the document root only
	// through ObjectFactory.createMTTemplate(MTTemplate), which wraps it in the MTTemplate
	// element. Field access applies, so the getters below are bypassed by JAXB, and propOrder must
	// name these fields exactly.
	@XmlElement(name = "Description", required = true)
	protected Description description;
	@XmlElement(name = "MetaData")
	protected MetaData metaData;
	@XmlElement(name = "TemplateRoot")
	protected TemplateRoot templateRoot;
	@XmlElement(name = "WebTemplateRoot")
	protected WebTemplateRoot webTemplateRoot;
	// Uses the same DataAdapter type as the dataAdapters list but a different element name. An
	// OptionsAdapter element never lands in dataAdapters, and a DataAdapter element never lands
	// here.
	@XmlElement(name = "OptionsAdapter")
	protected DataAdapter optionsAdapter;
	// Required in the schema, yet still null after unmarshalling a document without InputSchema
	// unless validation is enabled.
	@XmlElement(name = "InputSchema", required = true)
	protected FileLocation inputSchema;
	@XmlElement(name = "DataAdapter")
	protected List<DataAdapter> dataAdapters;
	@XmlElement(name = "ExportAdapter")
	protected List<ExportAdapter> exportAdapter;
	@XmlElement(name = "Parameter")
	protected List<Parameter> parameters;
	// Each target kind has its own list, chosen by element name. An MTTarget element goes here and
	// a JSTarget element goes into jsTarget, even though JSTarget is bound as a subtype of
	// MTTarget.
	@XmlElement(name = "MTTarget")
	protected List<MTTarget> mtTargets;
	@XmlElement(name = "JSTarget")
	protected List<JSTarget> jsTarget;
	@XmlElement(name = "WebTarget")
	protected List<WebTarget> webTargets;
	@XmlElement(name = "ExecutableTarget")
	protected List<ExecutableTarget> execTargets;
	@XmlElement(name = "ExportTarget")
	protected List<ExportTarget> exportTarget;
	@XmlElement(name = "TranslationList")
	protected TranslationList translationList;
	// A primitive double, so a document without the attribute unmarshals to 0.0, and marshalling
	// always writes the attribute. "Not set" cannot be told apart from 0.0. version="1.5" reads as
	// 1.5.
	@XmlAttribute(name = "version", required = true)
	protected double version;
	// Required in the schema, but held as a plain String that stays null when absent. Nothing here
	// checks its format.
	@XmlAttribute(name = "uuid", required = true)
	protected String uuid;

	/**
	 * Ruft den Wert der description-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Description }
	 * 
	 */
	public Description getDescription() {
		return description;
	}

	/**
	 * Legt den Wert der description-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link Description }
	 * 
	 */
	public void setDescription(Description value) {
		this.description = value;
	}

	/**
	 * Ruft den Wert der metaData-Eigenschaft ab.
	 * 
	 * @return possible object is {@link MetaData }
	 * 
	 */
	public MetaData getMetaData() {
		return metaData;
	}

	/**
	 * Legt den Wert der metaData-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link MetaData }
	 * 
	 */
	public void setMetaData(MetaData value) {
		this.metaData = value;
	}

	/**
	 * Ruft den Wert der templateRoot-Eigenschaft ab.
	 * 
	 * @return possible object is {@link TemplateRoot }
	 * 
	 */
	public TemplateRoot getTemplateRoot() {
		return templateRoot;
	}

	/**
	 * Legt den Wert der templateRoot-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link TemplateRoot }
	 * 
	 */
	public void setTemplateRoot(TemplateRoot value) {
		this.templateRoot = value;
	}

	/**
	 * Ruft den Wert der webTemplateRoot-Eigenschaft ab.
	 * 
	 * @return possible object is {@link WebTemplateRoot }
	 * 
	 */
	public WebTemplateRoot getWebTemplateRoot() {
		return webTemplateRoot;
	}

	/**
	 * Legt den Wert der webTemplateRoot-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link WebTemplateRoot }
	 * 
	 */
	public void setWebTemplateRoot(WebTemplateRoot value) {
		this.webTemplateRoot = value;
	}

	/**
	 * Ruft den Wert der optionsAdapter-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DataAdapter }
	 * 
	 */
	public DataAdapter getOptionsAdapter() {
		return optionsAdapter;
	}

	/**
	 * Legt den Wert der optionsAdapter-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link DataAdapter }
	 * 
	 */
	public void setOptionsAdapter(DataAdapter value) {
		this.optionsAdapter = value;
	}

	/**
	 * Ruft den Wert der inputSchema-Eigenschaft ab.
	 * 
	 * @return possible object is {@link FileLocation }
	 * 
	 */
	public FileLocation getInputSchema() {
		return inputSchema;
	}

	/**
	 * Legt den Wert der inputSchema-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link FileLocation }
	 * 
	 */
	public void setInputSchema(FileLocation value) {
		this.inputSchema = value;
	}

	/**
	 * Gets the value of the dataAdapters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the dataAdapters property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDataAdapters().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DataAdapter }
	 * 
	 * {@link DataAdapter }
	 * 
	 * 
	 */
	public List<DataAdapter> getDataAdapters() {
		// The list is created lazily and the same live list is returned on every later call. Its
		// order follows the DataAdapter elements in the document.
		if (dataAdapters == null) {
			dataAdapters = new ArrayList<DataAdapter>();
		}
		return this.dataAdapters;
	}

	/**
	 * Gets the value of the exportAdapter property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the exportAdapter property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExportAdapter().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExportAdapter }
	 * 
	 * {@link ExportAdapter }
	 * 
	 * 
	 */
	public List<ExportAdapter> getExportAdapter() {
		if (exportAdapter == null) {
			exportAdapter = new ArrayList<ExportAdapter>();
		}
		return this.exportAdapter;
	}

	/**
	 * Gets the value of the parameters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the parameters property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameters().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Parameter }
	 * 
	 * {@link Parameter }
	 * 
	 * 
	 */
	public List<Parameter> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<Parameter>();
		}
		return this.parameters;
	}

	/**
	 * Gets the value of the mtTargets property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the mtTargets property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMtTargets().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link MTTarget }
	 * 
	 * {@link MTTarget }
	 * 
	 * 
	 */
	public List<MTTarget> getMtTargets() {
		if (mtTargets == null) {
			mtTargets = new ArrayList<MTTarget>();
		}
		return this.mtTargets;
	}

	/**
	 * Gets the value of the jsTarget property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the jsTarget property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getJSTarget().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link JSTarget }
	 * 
	 * 
	 */
	public List<JSTarget> getJSTarget() {
		if (jsTarget == null) {
			jsTarget = new ArrayList<JSTarget>();
		}
		return this.jsTarget;
	}

	// Same lazy pattern as the other list getters. It returns the live list, creating an empty one
	// on first call, and there is no setter.
	public List<WebTarget> getWebTargets() {
		if (webTargets == null) {
			webTargets = new ArrayList<WebTarget>();
		}
		return this.webTargets;
	}

	/**
	 * Gets the value of the execTargets property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the execTargets property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExecTargets().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExecutableTarget }
	 * 
	 * 
	 */
	public List<ExecutableTarget> getExecTargets() {
		if (execTargets == null) {
			execTargets = new ArrayList<ExecutableTarget>();
		}
		return this.execTargets;
	}

	/**
	 * Gets the value of the exportTarget property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the exportTarget property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExportTarget().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExportTarget }
	 * 
	 * 
	 */
	public List<ExportTarget> getExportTarget() {
		if (exportTarget == null) {
			exportTarget = new ArrayList<ExportTarget>();
		}
		return this.exportTarget;
	}

	/**
	 * Ruft den Wert der translationList-Eigenschaft ab.
	 * 
	 * @return possible object is {@link TranslationList }
	 * 
	 */
	public TranslationList getTranslationList() {
		return translationList;
	}

	/**
	 * Legt den Wert der translationList-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link TranslationList }
	 * 
	 */
	public void setTranslationList(TranslationList value) {
		this.translationList = value;
	}

	/**
	 * Ruft den Wert der version-Eigenschaft ab.
	 * 
	 */
	public double getVersion() {
		// Returns 0.0 when the attribute was missing from the document.
		return version;
	}

	/**
	 * Legt den Wert der version-Eigenschaft fest.
	 * 
	 */
	public void setVersion(double value) {
		this.version = value;
	}

	/**
	 * Ruft den Wert der uuid-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Legt den Wert der uuid-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUuid(String value) {
		this.uuid = value;
	}

}
