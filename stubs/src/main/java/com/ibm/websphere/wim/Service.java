// Stand-in for WebSphere's identity manager (WIM): its Service interface, working on SDO DataObject graphs
// (a root with "entities" and "controls"). The in-process implementation is client.LocalServiceProvider.
package com.ibm.websphere.wim;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;

public interface Service {

	DataObject createRootDataObject() throws WIMException, RemoteException;

	DataObject create(DataObject root) throws WIMException, RemoteException;

	DataObject delete(DataObject root) throws WIMException, RemoteException;

	DataObject update(DataObject root) throws WIMException, RemoteException;

	DataObject get(DataObject root) throws WIMException, RemoteException;

	DataObject search(DataObject root) throws WIMException, RemoteException;
}
