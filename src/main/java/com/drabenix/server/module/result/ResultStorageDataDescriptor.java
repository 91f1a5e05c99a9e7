/*
 * Describes to Castor how ResultStorageData maps to XML: the element ResultStorageData in the tig
 * namespace, extending the native storage descriptor. The constructor registers field descriptors
 * in a fixed sequence: version, expires, originator, compression, memory-resident, full-text, and
 * a wildcard list for any other element. Each field gets a handler that reads and writes through
 * the data object's getters and setters, plus a FieldValidator that ResultStorageData.validate()
 * relies on. The overridden accessors return the names, namespace and class that the constructor
 * set up.
 */
package com.drabenix.server.module.result;

import com.drabenix.server.castor.NativeStorageDataDescriptor;
import com.drabenix.server.dataobjects.tlx.FullText;
import com.drabenix.server.dataobjects.tlx.MemoryResident;

/**
 * Class ResultStorageDataDescriptor.
 */
public class ResultStorageDataDescriptor extends
		NativeStorageDataDescriptor {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field nsPrefix
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ResultStorageDataDescriptor() {
		super();
		// Links the parent descriptor as the extended type without copying its field descriptors
		// into this one.
		this.setExtendsWithoutFlatten(new NativeStorageDataDescriptor());
		// Namespace of the root element; each element field below sets the same URI on its own
		// descriptor.
		this.nsURI = "http://www.rainingdata.com/TigerLogic/namespaces/tig";
		this.xmlName = "ResultStorageData";

		// -- set grouping compositor
		setCompositorAsSequence();
		// Reused for every field; each block assigns a fresh FieldValidator before attaching it.
		org.exolab.castor.xml.FieldValidator fieldValidator;

		// -- initialize element descriptors

		// -- _version
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_version", "version",
				org.exolab.castor.xml.NodeType.Element);
		// Marks the String value as immutable, so it is assigned whole rather than filled in
		// place.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				return target.getVersion();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					target.setVersion((java.lang.String) value);
				} catch (final java.lang.Exception ex) {
					// Any failure, such as a ClassCastException from a value of the wrong type,
					// surfaces as IllegalStateException carrying only the message text, without
					// the cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// No instance is created for a String field; the value comes from the element
				// text.
				return null;
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _version
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		final org.exolab.castor.xml.validators.StringValidator stringValidator = new org.exolab.castor.xml.validators.StringValidator();
		// Keeps whitespace in the version text unchanged during validation.
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);
		desc.setValidator(fieldValidator);

		// -- _expires
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				org.exolab.castor.types.Duration.class, "_expires", "expires",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				return target.getExpires();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					target.setExpires((org.exolab.castor.types.Duration) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// Supplies an empty Duration for the unmarshaller to fill from the expires
				// element.
				return new org.exolab.castor.types.Duration();
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _expires
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator
				.setValidator(new org.exolab.castor.xml.validators.DurationValidator());
		desc.setValidator(fieldValidator);

		// -- _originator
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_originator", "originator",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				return target.getOriginator();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					target.setOriginator((java.lang.String) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				return null;
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		// Originator is the only field marked required here, so isValid() on a ResultStorageData
		// with a null originator returns false.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _originator
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one originator element must occur for validation to pass.
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			final org.exolab.castor.xml.validators.StringValidator stringValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			stringValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator2);
		}
		desc.setValidator(fieldValidator);

		// -- _compression
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class,
				"_compression", "compression", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				// With the has-flag cleared, null is returned so no compression element is
				// written. For example, after deleteCompression the stored int may still hold 5,
				// but it is not marshalled.
				if (!target.hasCompression()) {
					return null;
				}
				return new java.lang.Integer(target.getCompression());
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					// if null, use delete method for optional primitives
					if (value == null) {
						target.deleteCompression();
						return;
					}
					// Only an Integer is accepted; any other type fails the cast and is rethrown
					// as IllegalStateException.
					target.setCompression(((java.lang.Integer) value).intValue());
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				return null;
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _compression
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator
				.setValidator(new org.exolab.castor.xml.validators.IntegerValidator());
		desc.setValidator(fieldValidator);

		// -- _memoryResident
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				MemoryResident.class,
				"_memoryResident", "memory-resident",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				return target.getMemoryResident();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					target.setMemoryResident((MemoryResident) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// Gives Castor a fresh MemoryResident to populate from the memory-resident
				// element.
				return new MemoryResident();
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _memoryResident
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No type validator is attached, so only the FieldValidator's default checks apply to this
		// field.
		desc.setValidator(fieldValidator);
		// -- _fullText
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				FullText.class,
				"_fullText", "full-text", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				return target.getFullText();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					target.setFullText((FullText) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				// Gives Castor a fresh FullText to populate from the full-text element.
				return new FullText();
			}
		});
		desc.setNameSpaceURI("http://www.rainingdata.com/TigerLogic/namespaces/tig");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _fullText
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _anyObject
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.Object.class, "_anyObject", (java.lang.String) null,
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public java.lang.Object getValue(final java.lang.Object object)
					throws IllegalStateException {
				final ResultStorageData target = (ResultStorageData) object;
				// Returns an array built from the list, one entry per stored element, for
				// marshalling each in turn.
				return target.getAnyObject();
			}

			@Override
			public void setValue(final java.lang.Object object, final Object value)
					throws IllegalStateException,
					IllegalArgumentException {
				try {
					final ResultStorageData target = (ResultStorageData) object;
					// Called once per unmarshalled element, so the list keeps the document order
					// of the extra elements.
					target.addAnyObject(value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public java.lang.Object newInstance(final java.lang.Object parent) {
				return null;
			}
		});
		// With a null XML name, this wildcard lets the descriptor accept elements of any name.
		desc.setMatches("*");
		// Marks the wildcard field as holding many values.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _anyObject
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// No access mode is specified for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extended ClassDescriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Returns the parent descriptor linked in the constructor.
		return super.getExtends();
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// The identity field is never assigned in this class, so this always falls back to the
		// parent's identity.
		if (identity == null) {
			return super.getIdentity();
		}
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// Ties the descriptor to ResultStorageData, which Castor instantiates when unmarshalling.
		return ResultStorageData.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as xml.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so this returns null and no fixed prefix is
		// requested.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as xml.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// Returns the tig namespace URI set in the constructor.
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own type validator, so the field validators registered in the
		// constructor are what validation applies.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// Returns the root element name set in the constructor.
		return xmlName;
	}

}
