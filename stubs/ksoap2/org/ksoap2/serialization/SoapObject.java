/*
 * Stand-in for the org.ksoap2 library, which no registry here serves: only the members the app
 * calls. A SoapObject is one XML element: its namespace, its name and its child elements as
 * named properties (a String for a leaf, a SoapObject for an element with children).
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Object getProperty(String name) {
		if (!properties.containsKey(name)) {
			throw new RuntimeException("illegal property: " + name);
		}
		return properties.get(name);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(name).append('{');
		for (Map.Entry<String, Object> p : properties.entrySet()) {
			b.append(p.getKey()).append('=').append(p.getValue()).append("; ");
		}
		return b.append('}').toString();
	}
}
