package pellalix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/* see w32api */
public interface C extends Library {
	/**
	 * The C runtime is bound on first use; memory from malloc must be released with free from this
	 * same library.
	 */
	C INSTANCE = (C)Native.loadLibrary("msvcrt", C.class);

	/**
	 *  void * malloc( size_t num_bytes );
	 */
	public Pointer malloc(int num_bytes);
	
	/**
	 *  void free( void *memblock );
	 */
	public void free(Pointer memblock);
}
