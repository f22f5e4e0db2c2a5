/*
 * Holds the settings as one DOM document. It is parsed from a file path, which defaults to
 * Configuration.xml in the settings directory, and falls back to the bundled Configuration.xml
 * when parsing fails. Reads walk element children by name from a start node and turn the text into
 * booleans, ints or longs, returning the caller's default when the text is missing or malformed.
 * Setters create any missing elements on the way. saveConfig writes the whole tree back, indented,
 * and whitespace-only text between elements is stripped on load.
 */
package app;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The settings, one XML document read from Configuration.xml in the settings directory. Paths are
 * walked through direct children from the root or from a given node; the setters create missing
 * elements. Booleans are stored as "1" and "0".
 */
public class Config
{
	/**
	 * The only settings tree; it is assigned once in the constructor, and every getter and setter
	 * reads or changes it in place.
	 */
	private Document	doc_;
	/**
	 * The file that saveConfig() writes to, even when the defaults were loaded because this file
	 * could not be parsed.
	 */
	private final File	file_;

	/**
	 * Reads Configuration.xml afresh; a missing or unreadable file gives the default settings.
	 */
	public Config()
	{
		this( new File( App.getSettingsDirectory(), "Configuration.xml" ).getPath() );
	}

	public Config( String path )
	{
		file_ = new File( path );
		try
		{
			// Throws when the file is missing or is not well-formed XML, and both cases land in
			// the catch below.
			doc_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file_ );
		}
		catch ( Exception e )
		{
			// A missing or unreadable file gives the default settings.
			if ( file_.exists() )
				e.printStackTrace();
			doc_ = defaults();
		}
		// Runs on both the parsed and the default document, so either one starts without blank
		// text between elements.
		removeBlankText( doc_.getDocumentElement() );
	}

	private static Document defaults()
	{
		try
		{
			// The resource is looked up next to this class in the app package.
			InputStream in = Config.class.getResourceAsStream( "Configuration.xml" );
			try
			{
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
			}
			finally
			{
				in.close();
			}
		}
		catch ( Exception e )
		{
			// Any failure here, including a missing resource, becomes an unchecked exception, so
			// no Config is built without a document.
			throw new IllegalStateException( "the default Configuration.xml is missing", e );
		}
	}

	// The saved file is indented; whitespace between elements is dropped on reading.
	private static void removeBlankText( Node node )
	{
		// A first pass decides whether the node has element children at all. An element such as
		// <Until>  </Until> has none, so its blank text is kept as its value.
		boolean fElements = false;
		for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
			fElements |= child.getNodeType() == Node.ELEMENT_NODE;
		for ( Node child = node.getFirstChild(); child != null; )
		{
			// The next sibling is read before any removal, because a removed node no longer links
			// to its old siblings.
			Node next = child.getNextSibling();
			if ( child.getNodeType() == Node.ELEMENT_NODE )
				removeBlankText( child );
			else if ( fElements && child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty() )
				node.removeChild( child );
			child = next;
		}
	}

	public Document getConfigDoc()
	{
		return doc_;
	}

	public Node getRootNode()
	{
		return doc_.getDocumentElement();
	}

	public void saveConfig()
	{
		saveConfig( file_.getPath() );
	}

	public synchronized void saveConfig( String path )
	{
		try
		{
			File file = new File( path );
			// A bare file name has no parent folder, so there is nothing to create.
			if ( file.getParentFile() != null )
				file.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty( OutputKeys.INDENT, "yes" );
			// The standard INDENT property sets no width, so the transformer's own property asks
			// for 2 spaces.
			t.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2" );
			t.transform( new DOMSource( doc_ ), new StreamResult( file ) );
		}
		catch ( Exception e )
		{
			// Errors are only printed, so callers such as App.save() cannot tell that the file was
			// not written.
			e.printStackTrace();
		}
	}

	/**
	 * Walks the first child element of each name in turn; null when one is missing.
	 */
	public synchronized Node getNodeByName( Node start, String... path )
	{
		Node node = start;
		// The walk stops at the first missing name and yields null. An empty path returns start
		// itself.
		for ( int i = 0; node != null && i < path.length; i++ )
			node = child( node, path[i] );
		return node;
	}

	private static Node child( Node node, String name )
	{
		// Only the first element with the name counts, so a later duplicate sibling is never read
		// or set.
		for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
			if ( child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals( name ) )
				return child;
		return null;
	}

	public String getNodeTextContent( String... path )
	{
		return getNodeTextContent( getRootNode(), path );
	}

	public String getNodeTextContent( Node start, String... path )
	{
		return getNodeTextContent( null, start, path );
	}

	public synchronized String getNodeTextContent( String def, Node start, String... path )
	{
		Node node = getNodeByName( start, path );
		// getTextContent joins the text of all descendants, not just the node's own text.
		return node == null ? def : node.getTextContent();
	}

	public boolean getNodeBooleanContent( boolean def, String... path )
	{
		return getNodeBooleanContent( def, getRootNode(), path );
	}

	public boolean getNodeBooleanContent( boolean def, Node start, String... path )
	{
		String text = getNodeTextContent( start, path );
		if ( text == null )
			return def;
		text = text.trim();
		// "1", "true" and "TRUE" give true, but any other text, such as "yes", gives the default
		// and not false.
		if ( text.equals( "1" ) || text.equalsIgnoreCase( "true" ) )
			return true;
		if ( text.equals( "0" ) || text.equalsIgnoreCase( "false" ) )
			return false;
		return def;
	}

	public int getNodeIntContent( int def, String... path )
	{
		return getNodeIntContent( def, getRootNode(), path );
	}

	public int getNodeIntContent( int def, Node start, String... path )
	{
		long value = getNodeLongContent( def, start, path );
		// Values outside the int range give the default. For example, 3000000000 narrows to
		// -1294967296, which no longer equals the long, so def is returned.
		return value == (int) value ? (int) value : def;
	}

	public long getNodeLongContent( long def, String... path )
	{
		return getNodeLongContent( def, getRootNode(), path );
	}

	public long getNodeLongContent( long def, Node start, String... path )
	{
		String text = getNodeTextContent( start, path );
		try
		{
			// The text is trimmed, so " 42 " parses as 42. "4.2" or an empty text throws and gives
			// def.
			return text == null ? def : Long.parseLong( text.trim() );
		}
		catch ( NumberFormatException e )
		{
			return def;
		}
	}

	public Node setNodeTextContent( String value, String... path )
	{
		return setNodeTextContent( value, getRootNode(), path );
	}

	/**
	 * Creates the missing elements of the path below start and sets the text of the last one,
	 * which is returned.
	 */
	public synchronized Node setNodeTextContent( String value, Node start, String... path )
	{
		// A null start, as from a failed getNodeByName, creates nothing.
		if ( start == null )
			return null;
		Node node = start;
		for ( String name : path )
		{
			Node next = child( node, name );
			if ( next == null )
				next = node.appendChild( node.getOwnerDocument().createElement( name.intern() ) );
			node = next;
		}
		// setTextContent replaces every child, sub-elements included, and null is stored as empty
		// text.
		node.setTextContent( value == null ? "" : value );
		return node;
	}

	public Node setNodeBooleanContent( boolean value, String... path )
	{
		return setNodeTextContent( value ? "1" : "0", path );
	}

	public Node setNodeBooleanContent( boolean value, Node start, String... path )
	{
		return setNodeTextContent( value ? "1" : "0", start, path );
	}

	public Node setNodeIntContent( int value, String... path )
	{
		return setNodeTextContent( Integer.toString( value ), path );
	}

	public Node setNodeIntContent( int value, Node start, String... path )
	{
		return setNodeTextContent( Integer.toString( value ), start, path );
	}

	public Node setNodeLongContent( long value, String... path )
	{
		return setNodeTextContent( Long.toString( value ), path );
	}

	public Node setNodeLongContent( long value, Node start, String... path )
	{
		return setNodeTextContent( Long.toString( value ), start, path );
	}
}
