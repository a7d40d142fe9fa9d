/*
 * Stand-in for the maker's XML persistence manager (org.solvelin.tools.persistence.xml), which
 * can't be had. A state is written as
 * <state><value name="n" type="string|int|list">text or <item>s</value></state>;
 * an Integer reads back as an Integer, a list as an ArrayList of String, and null values are left
 * out.
 */
package org.solvelin.tools.persistence.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.solvelin.tools.persistence.PersistenceException;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.Persistent;
import org.solvelin.tools.persistence.PersistentState;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLPersistenceManager implements PersistenceManager {

	public PersistentState getState(Object obj) throws PersistenceException {
		if (!(obj instanceof Persistent)) {
			throw new PersistenceException("Not persistent: " + obj, null);
		}
		PersistentState state = new PersistentState();
		((Persistent) obj).saveToState(state);
		return state;
	}

	public void saveState(PersistentState state, OutputStream out) throws PersistenceException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("state");
			doc.appendChild(root);
			String[] names = state.getNames();
			for (int i = 0; i < names.length; i++) {
				Object value = state.get(names[i]);
				if (value == null) {
					continue;
				}
				Element element = doc.createElement("value");
				element.setAttribute("name", names[i]);
				if (value instanceof List) {
					element.setAttribute("type", "list");
					for (Iterator it = ((List) value).iterator(); it.hasNext();) {
						Element item = doc.createElement("item");
						item.setTextContent(String.valueOf(it.next()));
						element.appendChild(item);
					}
				} else {
					element.setAttribute("type", value instanceof Integer ? "int" : "string");
					element.setTextContent(value.toString());
				}
				root.appendChild(element);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new PersistenceException("Can't write the state", e);
		}
	}

	public PersistentState loadState(InputStream in) throws PersistenceException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			PersistentState state = new PersistentState();
			NodeList values = doc.getDocumentElement().getElementsByTagName("value");
			for (int i = 0; i < values.getLength(); i++) {
				Element element = (Element) values.item(i);
				String type = element.getAttribute("type");
				Object value;
				if ("list".equals(type)) {
					List list = new ArrayList();
					NodeList items = element.getElementsByTagName("item");
					for (int j = 0; j < items.getLength(); j++) {
						list.add(items.item(j).getTextContent());
					}
					value = list;
				} else if ("int".equals(type)) {
					value = Integer.valueOf(element.getTextContent().trim());
				} else {
					value = element.getTextContent();
				}
				state.set(element.getAttribute("name"), value);
			}
			return state;
		} catch (Exception e) {
			throw new PersistenceException("Can't read the state", e);
		}
	}
}
