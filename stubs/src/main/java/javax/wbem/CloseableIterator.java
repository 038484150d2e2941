// Stand-in for the JSR 48 WBEM client API (javax.wbem): the iterator an enumeration answers with.
package javax.wbem;

import java.util.Iterator;

public interface CloseableIterator<E> extends Iterator<E> {
    void close();
}
