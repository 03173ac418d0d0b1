package de.zendemex.mtide.template.binding;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.zendemex.mtide.template.binding
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _MTTemplate_QNAME = new QName(
			"http://www.zendemex.de/mttemplate", "MTTemplate");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: de.zendemex.mtide.template.binding
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ExecCompileDescription }
	 * 
	 */
	public ExecCompileDescription createExecCompileDescription() {
		// As @XmlRegistry, this class lets a JAXBContext built from the package know every type
		// listed here. These create methods only call the no-arg constructors and fill in no
		// values.
		return new ExecCompileDescription();
	}

	/**
	 * Create an instance of {@link MTTemplate }
	 * 
	 */
	public MTTemplate createMTTemplate() {
		return new MTTemplate();
	}

	/**
	 * Create an instance of {@link ExportAdapter }
	 * 
	 */
	public ExportAdapter createExportAdapter() {
		return new ExportAdapter();
	}

	/**
	 * Create an instance of {@link JSDeployment }
	 * 
	 */
	public JSDeployment createJSDeployment() {
		return new JSDeployment();
	}

	/**
	 * Create an instance of {@link WebTarget }
	 * 
	 */
	public WebTarget createWebTarget() {
		return new WebTarget();
	}

	/**
	 * Create an instance of {@link PluginLibrary }
	 * 
	 */
	public PluginLibrary createPluginLibrary() {
		return new PluginLibrary();
	}

	/**
	 * Create an instance of {@link ExportTarget }
	 * 
	 */
	public ExportTarget createExportTarget() {
		return new ExportTarget();
	}

	/**
	 * Create an instance of {@link TemplateRoot }
	 * 
	 */
	public TemplateRoot createTemplateRoot() {
		return new TemplateRoot();
	}

	/**
	 * Create an instance of {@link ReferencedValueList }
	 * 
	 */
	public ReferencedValueList createReferencedValueList() {
		return new ReferencedValueList();
	}

	/**
	 * Create an instance of {@link Range }
	 * 
	 */
	public Range createRange() {
		return new Range();
	}

	/**
	 * Create an instance of {@link Translation }
	 * 
	 */
	public Translation createTranslation() {
		return new Translation();
	}

	/**
	 * Create an instance of {@link TestData }
	 * 
	 */
	public TestData createTestData() {
		return new TestData();
	}

	/**
	 * Create an instance of {@link MetaData }
	 * 
	 */
	public MetaData createMetaData() {
		return new MetaData();
	}

	/**
	 * Create an instance of {@link MetaDataEntry }
	 * 
	 */
	public MetaDataEntry createMetaDataEntry() {
		return new MetaDataEntry();
	}

	/**
	 * Create an instance of {@link Binding }
	 * 
	 */
	public Binding createBinding() {
		return new Binding();
	}

	/**
	 * Create an instance of {@link Target }
	 * 
	 */
	public Target createTarget() {
		return new Target();
	}

	/**
	 * Create an instance of {@link ReferencedValue }
	 * 
	 */
	public ReferencedValue createReferencedValue() {
		return new ReferencedValue();
	}

	/**
	 * Create an instance of {@link WebTemplateRoot }
	 * 
	 */
	public WebTemplateRoot createWebTemplateRoot() {
		return new WebTemplateRoot();
	}

	/**
	 * Create an instance of {@link Parameter }
	 * 
	 */
	public Parameter createParameter() {
		return new Parameter();
	}

	/**
	 * Create an instance of {@link Description }
	 * 
	 */
	public Description createDescription() {
		return new Description();
	}

	/**
	 * Create an instance of {@link JSTarget }
	 * 
	 */
	public JSTarget createJSTarget() {
		return new JSTarget();
	}

	/**
	 * Create an instance of {@link TranslationList }
	 * 
	 */
	public TranslationList createTranslationList() {
		return new TranslationList();
	}

	/**
	 * Create an instance of {@link Choice }
	 * 
	 */
	public Choice createChoice() {
		return new Choice();
	}

	/**
	 * Create an instance of {@link NamedValue }
	 * 
	 */
	public NamedValue createNamedValue() {
		return new NamedValue();
	}

	/**
	 * Create an instance of {@link Resource }
	 * 
	 */
	public Resource createResource() {
		return new Resource();
	}

	/**
	 * Create an instance of {@link ParameterValue }
	 * 
	 */
	public ParameterValue createParameterValue() {
		return new ParameterValue();
	}

	/**
	 * Create an instance of {@link Resolution }
	 * 
	 */
	public Resolution createResolution() {
		return new Resolution();
	}

	/**
	 * Create an instance of {@link Font }
	 * 
	 */
	public Font createFont() {
		return new Font();
	}

	/**
	 * Create an instance of {@link Stylesheet }
	 * 
	 */
	public Stylesheet createStylesheet() {
		return new Stylesheet();
	}

	/**
	 * Create an instance of {@link Plugin }
	 * 
	 */
	public Plugin createPlugin() {
		return new Plugin();
	}

	/**
	 * Create an instance of {@link JavaExtension }
	 * 
	 */
	public JavaExtension createJavaExtension() {
		return new JavaExtension();
	}

	/**
	 * Create an instance of {@link DataAdapter }
	 * 
	 */
	public DataAdapter createDataAdapter() {
		return new DataAdapter();
	}

	/**
	 * Create an instance of {@link LangText }
	 * 
	 */
	public LangText createLangText() {
		return new LangText();
	}

	/**
	 * Create an instance of {@link TranslationEntry }
	 * 
	 */
	public TranslationEntry createTranslationEntry() {
		return new TranslationEntry();
	}

	/**
	 * Create an instance of {@link ExecRunDescription }
	 * 
	 */
	public ExecRunDescription createExecRunDescription() {
		return new ExecRunDescription();
	}

	/**
	 * Create an instance of {@link CSSBinding }
	 * 
	 */
	public CSSBinding createCSSBinding() {
		return new CSSBinding();
	}

	/**
	 * Create an instance of {@link ExecutableTarget }
	 * 
	 */
	public ExecutableTarget createExecutableTarget() {
		return new ExecutableTarget();
	}

	/**
	 * Create an instance of {@link MTTarget }
	 * 
	 */
	public MTTarget createMTTarget() {
		return new MTTarget();
	}

	/**
	 * Create an instance of {@link FileLocation }
	 * 
	 */
	public FileLocation createFileLocation() {
		return new FileLocation();
	}

	/**
	 * Create an instance of {@link ExecCompileDescription.Source }
	 * 
	 */
	public ExecCompileDescription.Source createExecCompileDescriptionSource() {
		// Nested static classes of ExecCompileDescription need their own factory methods so the
		// registry covers them too.
		return new ExecCompileDescription.Source();
	}

	/**
	 * Create an instance of {@link ExecCompileDescription.ProjectData }
	 * 
	 */
	public ExecCompileDescription.ProjectData createExecCompileDescriptionProjectData() {
		return new ExecCompileDescription.ProjectData();
	}

	/**
	 * Create an instance of {@link ExecCompileDescription.Media }
	 * 
	 */
	public ExecCompileDescription.Media createExecCompileDescriptionMedia() {
		return new ExecCompileDescription.Media();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link MTTemplate }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.zendemex.de/mttemplate", name = "MTTemplate")
	public JAXBElement<MTTemplate> createMTTemplate(MTTemplate value) {
		// Wrapping is needed because MTTemplate carries no root element annotation. The null scope
		// marks a global element. Unmarshalling yields a JAXBElement, and getValue() returns the
		// template.
		return new JAXBElement<MTTemplate>(_MTTemplate_QNAME, MTTemplate.class,
				null, value);
	}

}
