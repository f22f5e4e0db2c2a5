/*
 * Maps file owners to small numeric ids and back. getOwnerSid reads a file's owner SID string
 * through the Windows security API, getIdBySid resolves a SID to an account name and then to an
 * id, and getName turns an id back into its name. Each owner is one Owner object shared by three
 * lists: listOwner sorted by name ignoring case, listById in id order, and listBySid sorted by
 * SID. Every lookup is a binary search over one of these lists, and one instance is shared through
 * get().
 */
package util;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pellalix.Advapi32;
import pellalix.C;
import pellalix.Kernel32;

public class CollectionOwner {
	private static CollectionOwner ownerInfo_ = null;

	/**
	 * Next id to hand out; each new Owner takes the current value and then increments it, so ids
	 * start at 0 and rise by one.
	 */
	private short id_ = 0;

	private ArrayList<Owner> listOwner = new ArrayList<Owner>();
	/**
	 * Owners are appended as they are created and ids only grow, so this list stays in id order
	 * without sorting, which the binary searches with idComparator rely on.
	 */
	private ArrayList<Owner> listById = new ArrayList<Owner>();
	/**
	 * Holds only owners reached through getIdBySid; owners added by name alone have no SID and are
	 * not in this list.
	 */
	private ArrayList<Owner> listBySid = new ArrayList<Owner>();

	/* singleton pattern */
	public final static synchronized CollectionOwner get() {
		if (ownerInfo_ == null)
			ownerInfo_ = new CollectionOwner();
		return ownerInfo_;
	}

	private CollectionOwner() {
	}

	public String getOwnerSid(String file) {
		Pointer p = null;
		String sid = "unknown";
		IntByReference iNeed = new IntByReference();

		// This first call passes no buffer and a zero length only to learn the needed size, which
		// arrives in iNeed.
		Advapi32.INSTANCE.GetFileSecurity(file, new NativeLong(1), p, 0, iNeed);

		p = C.INSTANCE.malloc(iNeed.getValue());
		if (p != null) {
			if (Advapi32.INSTANCE.GetFileSecurity(file, new NativeLong(1), p, iNeed.getValue(), iNeed)) {
				PointerByReference pbrSid = new PointerByReference();
				boolean ownerDefault[] = new boolean[1];
				ownerDefault[0] = false;
				if (Advapi32.INSTANCE.GetSecurityDescriptorOwner(p, pbrSid, ownerDefault)) {
					PointerByReference pbrStringSid = new PointerByReference();
					if (Advapi32.INSTANCE.ConvertSidToStringSid(pbrSid.getValue(), pbrStringSid)) {
						// The system allocates the string SID, so it is released with LocalFree
						// once it has been copied into a Java string.
						sid = pbrStringSid.getValue().getWideString(0);
						Kernel32.INSTANCE.LocalFree(pbrStringSid.getValue());
					}
				}
			}
			C.INSTANCE.free(p);
		}
		// Stays "unknown" if allocation or any of the security calls fails.
		return sid;
	}

	public String getOwnerName(String sid) {
		PointerByReference pbrSid = new PointerByReference();

		if (Advapi32.INSTANCE.ConvertStringSidToSid(sid, pbrSid)) {
			char nameBuf[] = new char[2048];
			char domainBuf[] = new char[2048];
			NativeLongByReference pLenName =
					new NativeLongByReference(new NativeLong(2048));
			NativeLongByReference pLenDomain =
					new NativeLongByReference(new NativeLong(2048));
			IntByReference sidNameUse = new IntByReference(1);
			// On success the result is the domain and account joined by a backslash, e.g. domain D
			// and name N give D\N; on any failure the SID string itself is returned and then
			// serves as the name.
			if (Advapi32.INSTANCE.LookupAccountSid(null, pbrSid.getValue(), nameBuf, pLenName,
					domainBuf, pLenDomain, sidNameUse))
				return new StringBuilder(Native.toString(domainBuf)).append("\\")
						.append(Native.toString(nameBuf)).toString();
		}
		return sid;
	}

	public short getId(String ownerName) {
		// Names are matched ignoring case, so two names differing only in case share one id.
		int i = Collections.binarySearch(listOwner, ownerName, nameComparator);
		if (i < 0) {
			/* owner name not found, so add it */
			i = i * -1 - 1;
			Owner owner = new Owner(ownerName);
			listOwner.add(i, owner);
			listById.add(owner);
		}

		return listOwner.get(i).id;
	}

	public short getIdBySid(String sid) {
		int i = Collections.binarySearch(listBySid, sid, sidComparator);
		if (i < 0) {
			/* owner sid not found, so add it */
			String name = getOwnerName(sid);

			/* get the id for the name */
			short id = getId(name);

			/* finally, get the (previously existing) Owner
			 * who is already in the listById list */
			int index = Collections.binarySearch(listById, id, idComparator);

			/* add the sid to the owner, this ensures other routines
			 * can lookup the sid in the same way they can do with a name */
			Owner owner = listById.get(index);
			owner.setSid(sid);

			// The insertion point was found before getOwnerName and getId ran, and neither touches
			// listBySid, so it is still valid here and keeps the list sorted by SID.
			i = i * -1 - 1;
			listBySid.add(i, owner);

			return id;
		}
		return listBySid.get(i).id;
	}

	/**
	 * The binary search relies on listById being in id order, which holds because ids are appended
	 * in increasing order.
	 */
	public String getName(short id) {
		int i = Collections.binarySearch(listById, Short.valueOf(id), idComparator);
		return listById.get(i).name;
	}

	private class Owner {
		String sid = null;
		String name;
		short id;

		public Owner(String name) {
			this.name = name;
			this.id = CollectionOwner.this.id_++;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}
	}

	/**
	 * Each comparator accepts either an Owner or the bare key, so binarySearch can be called with
	 * a String or Short key against a list of Owners.
	 */
	static final Comparator<Object> nameComparator = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			// if isn't an Owner, it is a string
			String name1 = (o1 instanceof Owner) ? ((Owner) o1).name : (String) o1;
			String name2 = (o2 instanceof Owner) ? ((Owner) o2).name : (String) o2;
			return name1.compareToIgnoreCase(name2);
		}
	};

	static final Comparator<Object> sidComparator = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			// if isn't an Owner, it is a string
			String sid1 = (o1 instanceof Owner) ? ((Owner) o1).sid : (String) o1;
			String sid2 = (o2 instanceof Owner) ? ((Owner) o2).sid : (String) o2;
			return sid1.compareToIgnoreCase(sid2);
		}
	};

	static final Comparator<Object> idComparator = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			// if isn't an Owner, it is a Short object
			short id1 = (o1 instanceof Owner) ? ((Owner) o1).id : ((Short) o1).shortValue();
			short id2 = (o2 instanceof Owner) ? ((Owner) o2).id : ((Short) o2).shortValue();
			// Both values are shorts, so their difference always fits in an int.
			return id1 - id2;
		}
	};

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
