/*
 * Client-side proxy for the CBCollectorListStatus callback. working and done each send a status
 * value, a Completion and a callback descriptor, while negotiate sends a time and a descriptor and
 * returns a boolean. When _is_local() is false, a method marshals its arguments in IDL order and
 * invokes through the ORB. Otherwise it calls the co-located servant directly between
 * _servant_preinvoke and _servant_postinvoke. Remarshal requests are handled by calling the same
 * method again, and any application exception becomes a RuntimeException naming its repository id.
 */
package alma.MonitorArchiver;

import alma.ACS.CBDescOut;
import alma.ACS.CBDescOutHelper;
import alma.ACSErr.Completion;
import alma.ACSErr.CompletionHelper;

import java.io.IOException;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

/**
 * Extends ObjectImpl, whose delegate provides the request, invoke and local-servant hooks that
 * each method relies on.
 */
public class _CBCollectorListStatusStub extends ObjectImpl implements CBCollectorListStatus {

    private static final long serialVersionUID = 1L;

    /**
     * Types this reference answers for through _ids(): its own interface first, then the Callback
     * and OffShoot bases.
     */
    private String[] ids = { "IDL:alma/MonitorArchiver/CBCollectorListStatus:1.0", "IDL:alma/ACS/Callback:1.0",
            "IDL:alma/ACS/OffShoot:1.0" };

    @Override
    public String[] _ids() {
        return ids;
    }

    /**
     * The type that _servant_preinvoke checks a co-located servant against, and that the servant
     * is cast to for direct calls.
     */
    public static final Class _opsClass = CBCollectorListStatusOperations.class;

    /**
     * Sends the value, then the Completion, then the descriptor. The skeleton on the other side
     * must read them in that same order.
     */
    @Override
    public void working(CollectorListStatus value, Completion c, CBDescOut desc) {
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                // false means no response is expected, so no result is read from the reply.
                _os = _request("working", false);
                CollectorListStatusHelper.write(_os, value);
                CompletionHelper.write(_os, c);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
            } catch (RemarshalException _rx) {
                // The ORB asked for a resend, so the whole call is repeated, including the
                // _is_local check.
                working(value, c, desc);
            } catch (ApplicationException _ax) {
                // No user exceptions are declared here, so any application exception is
                // unexpected. Its stream is closed and its repository id is thrown inside a
                // RuntimeException.
                String _id = _ax.getId();
                try {
                    _ax.getInputStream().close();
                } catch (IOException e) {
                    throw new RuntimeException("Unexpected exception " + e.toString());
                }
                // Unexpected exception
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // The request stream is closed and the reply released on every exit. _is stays
                // null if no reply arrived.
                if (null != _os)
                    try {
                        _os.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Unexpected exception " + e.toString());
                    }
                this._releaseReply(_is);
            }
        } else {
            // Returns null if the servant cannot be reached in-process. The method then re-enters
            // and returns, so the cast below never sees a null _so.
            ServantObject _so = _servant_preinvoke("working", _opsClass);
            if (_so == null) {
                working(value, c, desc);
                return;
            }
            CBCollectorListStatusOperations _localServant = (CBCollectorListStatusOperations) _so.servant;

            try {
                _localServant.working(value, c, desc);
                // Outcome reporting is available only on ServantObjectExt. A plain ServantObject
                // just gets _servant_postinvoke.
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).normalCompletion();
                }
            } catch (RuntimeException re) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(re);
                }
                throw re;
            } catch (Error err) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(err);
                }
                throw err;
            } finally {
                // Always releases what _servant_preinvoke obtained, after success or after the
                // rethrow below.
                _servant_postinvoke(_so);
            }
        }
    } // working

    // ACS/Callback/negotiate
    @Override
    public boolean negotiate(long time_to_transmit, CBDescOut desc) {
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                // negotiate is two-way (true) because its boolean result is read from the reply.
                // time_to_transmit goes out as an IDL long long.
                _os = _request("negotiate", true);
                _os.write_longlong(time_to_transmit);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
                return _is.read_boolean();
            } catch (RemarshalException _rx) {
                // The retry returns the result of the repeated call directly.
                return negotiate(time_to_transmit, desc);
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                try {
                    _ax.getInputStream().close();
                } catch (IOException e) {
                    throw new RuntimeException("Unexpected exception " + e.toString());
                }
                // Unexpected exception
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                if (null != _os)
                    try {
                        _os.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Unexpected exception " + e.toString());
                    }
                this._releaseReply(_is);
            }
        } else {
            // With no usable local servant, the retry decides between the remote and local paths
            // again.
            ServantObject _so = _servant_preinvoke("negotiate", _opsClass);
            if (_so == null)
                return negotiate(time_to_transmit, desc);
            CBCollectorListStatusOperations _localServant = (CBCollectorListStatusOperations) _so.servant;

            try {
                // The result is held until completion has been reported, so normalCompletion runs
                // before the value is returned.
                boolean _result = _localServant.negotiate(time_to_transmit, desc);
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).normalCompletion();
                }
                return _result;
            } catch (RuntimeException re) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(re);
                }
                throw re;
            } catch (Error err) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(err);
                }
                throw err;
            } finally {
                _servant_postinvoke(_so);
            }
        }
    }

    /**
     * Same marshalling and local/remote split as working; only the operation name sent differs.
     */
    @Override
    public void done(CollectorListStatus value, Completion c, CBDescOut desc) {
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                _os = _request("done", false);
                CollectorListStatusHelper.write(_os, value);
                CompletionHelper.write(_os, c);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
            } catch (RemarshalException _rx) {
                // Remarshal is handled by calling done again with the same arguments, which
                // rebuilds the request.
                done(value, c, desc);
            } catch (ApplicationException _ax) {
                String _id = _ax.getId();
                try {
                    _ax.getInputStream().close();
                } catch (IOException e) {
                    throw new RuntimeException("Unexpected exception " + e.toString());
                }
                // Unexpected exception
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                if (null != _os)
                    try {
                        _os.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Unexpected exception " + e.toString());
                    }
                this._releaseReply(_is);
            }
        } else {
            ServantObject _so = _servant_preinvoke("done", _opsClass);
            if (_so == null) {
                // No local servant is available, so the call starts over and then returns,
                // skipping the direct call.
                done(value, c, desc);
                return;
            }
            CBCollectorListStatusOperations _localServant = (CBCollectorListStatusOperations) _so.servant;

            try {
                _localServant.done(value, c, desc);
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).normalCompletion();
                }
            } catch (RuntimeException re) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(re);
                }
                throw re;
            } catch (Error err) {
                if (_so instanceof ServantObjectExt) {
                    ((ServantObjectExt) _so).exceptionalCompletion(err);
                }
                throw err;
            } finally {
                // Pairs with the _servant_preinvoke above on every outcome of the direct call.
                _servant_postinvoke(_so);
            }
        }
    } // done

} // class _CBCollectorListStatusStub
