package com.drabenix.server.module.result;

import com.drabenix.server.castor.NativeStorageData;
import com.drabenix.server.dataobjects.tlx.CollectionSizeEstimation;
import com.drabenix.server.dataobjects.tlx.FullText;
import com.drabenix.server.dataobjects.tlx.MemoryResident;
import com.drabenix.server.dataobjects.tlx.OnNodeAllocation;

import org.exolab.castor.xml.util.DocumentHandlerAdapter;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound storage data of a query result.
 */
public class ResultStorageData extends NativeStorageData implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _version
	 */
	private java.lang.String _version;

	/**
	 * Expiration period of the stored data
	 */
	private org.exolab.castor.types.Duration _expires;

	/**
	 * Field _originator
	 */
	private java.lang.String _originator;

	/**
	 * Field _compression
	 */
	private int _compression;

	/**
	 * keeps track of state for field: _compression
	 */
	private boolean _has_compression;

	/**
	 * Field _memoryResident
	 */
	private MemoryResident _memoryResident;

	/**
	 * Field _fullText
	 */
	private FullText _fullText;

	/**
	 * Field _onNodeAllocation
	 */
	private OnNodeAllocation _onNodeAllocation;

	/**
	 * Field _collectionSizeEstimation
	 */
	private CollectionSizeEstimation _collectionSizeEstimation;

	/**
	 * Any other Object
	 * 
	 */
	private java.util.ArrayList _anyObject;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ResultStorageData() {
		// Creates the list up front so the any-object accessors never see a null list.
		super();
		this._anyObject = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vAnyObject
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index
	 *             given is outside the bounds of the collection
	 */
	public void addAnyObject(final java.lang.Object vAnyObject)
			throws java.lang.IndexOutOfBoundsException {
		this._anyObject.add(vAnyObject);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAnyObject
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index
	 *             given is outside the bounds of the collection
	 */
	public void addAnyObject(final int index, final java.lang.Object vAnyObject)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts at the index and shifts later entries; the index may equal the count to append.
		this._anyObject.add(index, vAnyObject);
	}

	/**
	 */
	public void clearAnyObject() {
		this._anyObject.clear();
	}

	/**
	 * Method clone.
	 * 
	 * @return Object
	 */
	@Override
	public java.lang.Object clone() {
		// Clones by marshalling this object into a fresh unmarshal handler, producing a deep copy
		// through the XML binding rather than a field copy.
		final Unmarshaller unmarshaller = new Unmarshaller(this.getClass(), this
				.getClass().getClassLoader());
		final UnmarshalHandler handler = unmarshaller.createHandler();
		try {
			this.marshal(new DocumentHandlerAdapter(handler));
		} catch (final Exception ex) {
			// A marshalling failure is printed and thrown, so no partial or null copy is
			// returned.
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
		return handler.getObject();
	}

	/**
	 * 
	 * 
	 * @param loader
	 * @return
	 */
	public Object clone(final ClassLoader loader) {
		// Same deep copy, but resolves the classes through the given loader.
		final Unmarshaller unmarshaller = new Unmarshaller(this.getClass(),
				loader);
		final UnmarshalHandler handler = unmarshaller.createHandler();
		try {
			this.marshal(new DocumentHandlerAdapter(handler));
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
		return handler.getObject();

	}

	/**
	 */
	public void deleteCompression() {
		// Clears only the presence flag; the old int value stays in the field, and equality
		// compares both.
		this._has_compression = false;
	}

	/**
	 * 
	 * 
	 * @return a Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateAnyObject() {
		return new org.exolab.castor.util.IteratorEnumeration(this._anyObject
				.iterator());
	}

	/**
	 * Method equals.
	 * 
	 * @param obj
	 * @return true or false
	 */
	@Override
	public boolean equals(final java.lang.Object obj) {
		if (this == obj) {
			return true;
		}

		// The inherited fields must match before the fields of this class are compared.
		if (super.equals(obj) == false) {
			return false;
		}

		if (obj instanceof ResultStorageData) {

			final ResultStorageData temp = (ResultStorageData) obj;
			if (this._version != null) {
				if (temp._version == null) {
					return false;
				} else if (!this._version.equals(temp._version)) {
					return false;
				}
			} else if (temp._version != null) {
				return false;
			}
			if (this._expires != null) {
				if (temp._expires == null) {
					return false;
				} else if (!this._expires.equals(temp._expires)) {
					return false;
				}
			} else if (temp._expires != null) {
				return false;
			}
			if (this._originator != null) {
				if (temp._originator == null) {
					return false;
				} else if (!this._originator.equals(temp._originator)) {
					return false;
				}
			} else if (temp._originator != null) {
				return false;
			}
			// The int value is compared even when compression is unset, so two unset objects
			// holding different stale values are not equal.
			if (this._compression != temp._compression) {
				return false;
			}
			if (this._has_compression != temp._has_compression) {
				return false;
			}
			if (this._memoryResident != null) {
				if (temp._memoryResident == null) {
					return false;
				} else if (!this._memoryResident.equals(temp._memoryResident)) {
					return false;
				}
			} else if (temp._memoryResident != null) {
				return false;
			}
			if (this._fullText != null) {
				if (temp._fullText == null) {
					return false;
				} else if (!this._fullText.equals(temp._fullText)) {
					return false;
				}
			} else if (temp._fullText != null) {
				return false;
			}
			if (this._onNodeAllocation != null) {
				if (temp._onNodeAllocation == null) {
					return false;
				} else if (!this._onNodeAllocation
						.equals(temp._onNodeAllocation)) {
					return false;
				}
			} else if (temp._onNodeAllocation != null) {
				return false;
			}
			if (this._collectionSizeEstimation != null) {
				if (temp._collectionSizeEstimation == null) {
					return false;
				} else if (!this._collectionSizeEstimation
						.equals(temp._collectionSizeEstimation)) {
					return false;
				}
			} else if (temp._collectionSizeEstimation != null) {
				return false;
			}
			if (this._anyObject != null) {
				if (temp._anyObject == null) {
					return false;
				} else if (!this._anyObject.equals(temp._anyObject)) {
					return false;
				}
			} else if (temp._anyObject != null) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the value of the field 'AnyObject'.
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index
	 *             given is outside the bounds of the collection
	 */
	public java.lang.Object getAnyObject(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._anyObject.size())) {
			// The upper check admits index equal to size, which then falls through to the list's
			// own bounds exception.
			throw new IndexOutOfBoundsException();
		}

		// The check above lets index equal to the count through; the list itself then throws for
		// it.
		return (java.lang.Object) _anyObject.get(index);
	}

	/**
	 * Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.Object[] getAnyObject() {
		final int size = this._anyObject.size();
		final java.lang.Object[] aAnyObject = new java.lang.Object[size];
		for (int index = 0; index < size; index++) {
			// Returns a new array each time; changing it does not touch the stored list.
			aAnyObject[index] = (java.lang.Object) this._anyObject.get(index);
		}
		return aAnyObject;
	}

	/**
	 * 
	 * 
	 * @return the size of this collection
	 */
	public int getAnyObjectCount() {
		return this._anyObject.size();
	}

	/**
	 * Returns the value of field 'compression'.
	 * 
	 * @return the value of field 'Compression'.
	 */
	public int getCompression() {
		return this._compression;
	}

	/**
	 * Returns the value of field 'expires'.
	 * 
	 * @return the value of field 'Expires'.
	 */
	public org.exolab.castor.types.Duration getExpires() {
		return this._expires;
	}

	/**
	 * Returns the value of field 'fullText'.
	 * 
	 * @return the value of field 'FullText'.
	 */
	public FullText getFullText() {
		return this._fullText;
	}

	/**
	 * Returns the value of field 'memoryResident'.
	 * 
	 * @return the value of field 'MemoryResident'.
	 */
	public MemoryResident getMemoryResident() {
		return this._memoryResident;
	}

	/**
	 * Returns the value of field 'onNodeAllocation'.
	 * 
	 * @return the value of field 'OnNodeAllocation'.
	 */
	public OnNodeAllocation getOnNodeAllocation() {
		return this._onNodeAllocation;
	}

	/**
	 * Returns the value of field 'originator'.
	 * 
	 * @return the value of field 'Originator'.
	 */
	public java.lang.String getOriginator() {
		return this._originator;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public java.lang.String getVersion() {
		return this._version;
	}

	/**
	 * Returns the value of field 'collectionSizeEstimation'
	 * 
	 * @return the value of field
	 *         'CollectionSizeEstimation'.
	 */
	public CollectionSizeEstimation getCollectionSizeEstimation() {
		return this._collectionSizeEstimation;
	}

	/**
	 * Method hasCompression.
	 * 
	 * @return true if compression has been set
	 */
	public boolean hasCompression() {
		// Separates "never set" from a set value of 0, which the int field alone cannot show.
		return this._has_compression;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Turns a validation exception into false; other exceptions still propagate.
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is
	 *             null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this
	 *             object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this
	 *             object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is
	 *             null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vAnyObject
	 */
	public boolean removeAnyObject(final java.lang.Object vAnyObject) {
		return this._anyObject.remove(vAnyObject);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAnyObject
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index
	 *             given is outside the bounds of the collection
	 */
	public void setAnyObject(final int index, final java.lang.Object vAnyObject)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._anyObject.size())) {
			// An index equal to the count passes this check but set on the list still throws
			// there.
			throw new IndexOutOfBoundsException();
		}
		this._anyObject.set(index, vAnyObject);
	}

	/**
	 * 
	 * 
	 * @param vAnyObjectArray
	 */
	public void setAnyObject(final java.lang.Object[] vAnyObjectArray) {
		// -- copy array
		this._anyObject.clear();

		// A null array throws before anything is added, but only after the list has been cleared.
		for (int i = 0; i < vAnyObjectArray.length; i++) {
			this._anyObject.add(vAnyObjectArray[i]);
		}
	}

	/**
	 * Sets the value of field 'compression'.
	 * 
	 * @param compression
	 *            the value of field 'compression'.
	 */
	public void setCompression(final int compression) {
		this._compression = compression;
		// Setting any value, including 0, marks compression present so it gets marshalled.
		this._has_compression = true;
	}

	/**
	 * Sets the value of field 'expires'.
	 * 
	 * @param expires
	 *            the value of field 'expires'.
	 */
	public void setExpires(final org.exolab.castor.types.Duration expires) {
		this._expires = expires;
	}

	/**
	 * Sets the value of field 'fullText'.
	 * 
	 * @param fullText
	 *            the value of field 'fullText'.
	 */
	public void setFullText(
			final FullText fullText) {
		this._fullText = fullText;
	}

	/**
	 * Sets the value of field 'memoryResident'.
	 * 
	 * @param memoryResident
	 *            the value of field
	 *            'memoryResident'.
	 */
	public void setMemoryResident(
			final MemoryResident memoryResident) {
		this._memoryResident = memoryResident;
	}

	/**
	 * Sets the value of field 'onNodeAllocation'.
	 * 
	 * @param onNodeAllocation
	 *            the value of field
	 *            'onNodeAllocation'.
	 */
	public void setOnNodeAllocation(
			final OnNodeAllocation onNodeAllocation) {
		this._onNodeAllocation = onNodeAllocation;
	}

	/**
	 * Sets the value of field 'originator'.
	 * 
	 * @param originator
	 *            the value of field 'originator'.
	 */
	public void setOriginator(final java.lang.String originator) {
		this._originator = originator;
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(final java.lang.String version) {
		this._version = version;
	}

	/**
	 * Method unmarshalResultStorageData.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is
	 *             null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this
	 *             object is an invalid instance according to the schema
	 * @return the unmarshaled ResultStorageData
	 */
	public static ResultStorageData unmarshalResultStorageData(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Binds the reader's XML to a new instance through the registered descriptor.
		return (ResultStorageData) Unmarshaller
				.unmarshal(
						ResultStorageData.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this
	 *                object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
