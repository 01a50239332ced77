/*
 * Client-side proxy for the AlarmCollectorListStatus callback. Each method either marshals its
 * arguments into a CORBA request and sends it through the ORB, or calls the servant directly when
 * it lives in the same process. The remote path writes arguments in IDL order, retries the whole
 * call on RemarshalException, and turns any application exception into a RuntimeException carrying
 * its repository id. The local path brackets the servant call with _servant_preinvoke and
 * _servant_postinvoke, and reports the outcome when a ServantObjectExt is available. All three
 * methods share the ids and _opsClass fields.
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
 * Extends ObjectImpl, whose delegate supplies _request, _invoke, _is_local and the servant hooks
 * that each method below relies on.
 */
public class _AlarmCollectorListStatusStub extends ObjectImpl
        implements AlarmCollectorListStatus {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by _ids() as the types this reference supports, most-derived first.
     */
    private String[] ids = { "IDL:alma/MonitorArchiver/AlarmCollectorListStatus:1.0", "IDL:alma/ACS/Callback:1.0",
            "IDL:alma/ACS/OffShoot:1.0" };

    @Override
    public String[] _ids() {
        return ids;
    }

    /**
     * The operations interface that _servant_preinvoke checks the local servant against; the
     * servant is cast to it before the direct call.
     */
    public static final Class _opsClass = AlarmCollectorListStatusOperations.class;

    // ACS/Callback/negotiate
    @Override
    public boolean negotiate(long time_to_transmit, CBDescOut desc) {
        // Remote path, taken when the target is not in this process.
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                // true makes this a two-way request, because negotiate's boolean result is read
                // back from the reply stream.
                _os = _request("negotiate", true);
                _os.write_longlong(time_to_transmit);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
                return _is.read_boolean();
            } catch (RemarshalException _rx) {
                // The ORB asks for the request to be sent again, for example after a location
                // forward. The method recurses and marshals everything afresh, so the first
                // attempt's streams are only cleaned up by finally.
                return negotiate(time_to_transmit, desc);
            } catch (ApplicationException _ax) {
                // negotiate declares no user exceptions, so any application exception is
                // unexpected. Its reply stream is closed first, then its repository id is reported
                // in a RuntimeException.
                String _id = _ax.getId();
                try {
                    _ax.getInputStream().close();
                } catch (IOException e) {
                    throw new RuntimeException("Unexpected exception " + e.toString());
                }
                // Unexpected exception
                throw new RuntimeException("Unexpected exception " + _id);
            } finally {
                // Cleanup runs on success, on retry and on failure. _is is still null if _invoke
                // never returned, and that null is passed to _releaseReply as is.
                if (null != _os)
                    try {
                        _os.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Unexpected exception " + e.toString());
                    }
                this._releaseReply(_is);
            }
        } else {
            // A null result means the servant cannot be called directly. The method then starts
            // over, which checks _is_local again.
            ServantObject _so = _servant_preinvoke("negotiate", _opsClass);
            if (_so == null)
                return negotiate(time_to_transmit, desc);
            AlarmCollectorListStatusOperations _localServant = (AlarmCollectorListStatusOperations) _so.servant;

            try {
                boolean _result = _localServant.negotiate(time_to_transmit, desc);
                // normalCompletion and exceptionalCompletion exist only on ServantObjectExt, so
                // they are called only when the ORB supplied that subtype.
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
                // Pairs with the successful _servant_preinvoke above, whatever the outcome.
                _servant_postinvoke(_so);
            }
        }
    }

    // MonitorArchiver/AlarmCollectorListStatus/alarm_cleared
    @Override
    public void alarm_cleared(CollectorListStatus value, Completion c, CBDescOut desc) {
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                // false tells the ORB that no response is expected, so unlike negotiate nothing is
                // read back.
                _os = _request("alarm_cleared", false);
                CollectorListStatusHelper.write(_os, value);
                CompletionHelper.write(_os, c);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
            } catch (RemarshalException _rx) {
                // Retries by re-entering the method. Since it returns void, the catch then falls
                // through to finally.
                alarm_cleared(value, c, desc);
            } catch (ApplicationException _ax) {
                // Unlike a remarshal, an application exception is not retried; the caller receives
                // a RuntimeException naming the repository id.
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
            ServantObject _so = _servant_preinvoke("alarm_cleared", _opsClass);
            if (_so == null) {
                // With no local servant, the method re-enters and then returns, so the direct call
                // below never runs with a null _so.
                alarm_cleared(value, c, desc);
                return;
            }
            AlarmCollectorListStatusOperations _localServant = (AlarmCollectorListStatusOperations) _so.servant;

            try {
                // The direct call receives the caller's own value, c and desc references, with no
                // marshalling in between.
                _localServant.alarm_cleared(value, c, desc);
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
                _servant_postinvoke(_so);
            }
        }
    } // alarm_cleared

    // MonitorArchiver/AlarmCollectorListStatus/alarm_raised
    @Override
    public void alarm_raised(CollectorListStatus value, Completion c, CBDescOut desc) {
        if (!this._is_local()) {
            InputStream _is = null;
            OutputStream _os = null;
            try {
                // Marshals the same way as alarm_cleared. The receiving skeleton uses only the
                // operation name to pick the method.
                _os = _request("alarm_raised", false);
                CollectorListStatusHelper.write(_os, value);
                CompletionHelper.write(_os, c);
                CBDescOutHelper.write(_os, desc);
                _is = _invoke(_os);
            } catch (RemarshalException _rx) {
                // On remarshal the request is rebuilt from scratch by calling alarm_raised again
                // with the same arguments.
                alarm_raised(value, c, desc);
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
            ServantObject _so = _servant_preinvoke("alarm_raised", _opsClass);
            if (_so == null) {
                // No co-located servant could be obtained, so the call is retried from the top,
                // where _is_local decides the path again.
                alarm_raised(value, c, desc);
                return;
            }
            AlarmCollectorListStatusOperations _localServant = (AlarmCollectorListStatusOperations) _so.servant;

            try {
                _localServant.alarm_raised(value, c, desc);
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
                // Runs whether the servant returned or threw, so the ORB is always told the local
                // call has ended.
                _servant_postinvoke(_so);
            }
        }
    } // alarm_raised

} // class _AlarmCollectorListStatusStub
