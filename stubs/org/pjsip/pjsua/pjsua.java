package org.pjsip.pjsua;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import standin.SipServer;

/**
 * Stand-in for the class pjsua of pjsua's SWIG binding over the native pjsip library, which these
 * machines lack; only the members the app calls. It keeps the stack's accounts and calls in
 * memory and speaks to the vendor's SIP server stand-in (standin.SipServer) where the real stack
 * sends SIP over the network: REGISTER with the account's digest credentials (checked there
 * against the AccountStore), INVITE, answer, BYE and DTMF. A call goes through pjsua's states
 * (CALLING, EARLY, CONNECTING, CONFIRMED; INCOMING for one from the far end) to DISCONNECTED.
 * Like the native stack it raises the Callback's events on a thread of its own.
 */
public class pjsua implements pjsuaConstants {

	/** An account added by acc_add; the server reaches the stack through it. */
	private static class Account implements SipServer.Phone {
		final int id;
		final String user;
		final String password;
		final boolean registrarKnown;
		pjsip_status_code status;
		int expires;
		Call call;

		Account(int id, String user, String password, boolean registrarKnown) {
			this.id = id;
			this.user = user;
			this.password = password;
			this.registrarKnown = registrarKnown;
		}

		public void incomingCall(final String fromUri) {
			post(new Runnable() {
				public void run() {
					if (accounts.get(id) != Account.this) {
						return;
					}
					Call incoming = newCall(Account.this, fromUri, pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
					// rdata is always null here, whereas the real stack passes the received
					// INVITE.
					callback.on_incoming_call(id, incoming.id, null);
				}
			});
		}

		public void ringing() {
			farEnd(false);
		}

		public void answered() {
			farEnd(true);
		}

		public void hungUp() {
			post(new Runnable() {
				public void run() {
					if (call != null) {
						end(call);
					}
				}
			});
		}

		/** The far end rings (180) or answers (200) the account's outgoing call. */
		private void farEnd(final boolean answered) {
			post(new Runnable() {
				public void run() {
					if (call == null || (call.state != pjsip_inv_state.PJSIP_INV_STATE_CALLING
							&& call.state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
						return;
					}
					if (!answered) {
						setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY);
					} else {
						setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
						setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
					}
				}
			});
		}
	}

	private static class Call {
		final int id;
		final Account account;
		final String remote;
		pjsip_inv_state state;

		Call(int id, Account account, String remote, pjsip_inv_state state) {
			this.id = id;
			this.account = account;
			this.remote = remote;
			this.state = state;
		}
	}

	private static volatile ExecutorService worker;
	private static Callback callback = new Callback();
	private static final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private static final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	private static int nextAccount;
	private static int nextCall;

	public static synchronized int create() {
		worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "pjsua");
				thread.setDaemon(true);
				return thread;
			}
		});
		return PJ_SUCCESS;
	}

	public static synchronized void setCallbackObject(Callback cb) {
		callback = cb == null ? new Callback() : cb;
	}

	public static synchronized int start() {
		return worker == null ? PJ_EINVALIDOP : PJ_SUCCESS;
	}

	/** Hangs up every call, unregisters every account and stops the stack's thread. */
	public static synchronized int destroy() {
		for (Account account : accounts.values()) {
			if (account.call != null) {
				SipServer.bye(account.user);
			}
			SipServer.unregister(account.user, account);
		}
		accounts.clear();
		calls.clear();
		if (worker != null) {
			worker.shutdownNow();
			worker = null;
		}
		return PJ_SUCCESS;
	}

	public static pj_str_t pj_str_copy(String str) {
		pj_str_t s = new pj_str_t();
		s.setPtr(str);
		return s;
	}

	/** Runs a task on the stack's thread, where every event is raised. */
	private static void post(final Runnable task) {
		ExecutorService w = worker;
		try {
			if (w != null) {
				w.execute(new Runnable() {
					public void run() {
						synchronized (pjsua.class) {
							task.run();
						}
					}
				});
			}
		} catch (RejectedExecutionException e) {
			// the stack is being destroyed
		}
	}

	/** Adds an account and sends its REGISTER; on_reg_state tells the outcome. */
	public static synchronized int acc_add(pjsua_acc_config acc_cfg, int is_default, int[] p_acc_id) {
		pjsip_cred_info cred = acc_cfg.cred_info;
		if (worker == null || acc_cfg.cred_count < 1 || cred == null || cred.username == null || cred.data == null) {
			return PJ_EINVAL;
		}
		// When reg_uri is absent the real stack sends no REGISTER, but here the account still
		// reports 408.
		boolean registrarKnown = acc_cfg.reg_uri != null
				&& ("sip:" + SipServer.DOMAIN).equals(acc_cfg.reg_uri.getPtr())
				&& cred.realm != null && ("*".equals(cred.realm.getPtr()) || SipServer.DOMAIN.equals(cred.realm.getPtr()));
		Account account = new Account(nextAccount++, cred.username.getPtr(), cred.data.getPtr(), registrarKnown);
		accounts.put(account.id, account);
		p_acc_id[0] = account.id;
		register(account, true);
		return PJ_SUCCESS;
	}

	private static void register(final Account account, final boolean renew) {
		post(new Runnable() {
			public void run() {
				if (!accounts.containsKey(account.id)) {
					return;
				}
				if (!renew) {
					SipServer.unregister(account.user, account);
					account.status = pjsip_status_code.PJSIP_SC_OK;
					account.expires = 0;
				} else if (!account.registrarKnown) {
					account.status = pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
					account.expires = 0;
				} else if (SipServer.register(account.user, account.password, account)) {
					account.status = pjsip_status_code.PJSIP_SC_OK;
					// Always 300, which is pjsua's default interval; the real stack takes the
					// account's timeout and the registrar's reply.
					account.expires = 300;
				} else {
					account.status = pjsip_status_code.PJSIP_SC_FORBIDDEN;
					account.expires = 0;
				}
				callback.on_reg_state(account.id);
			}
		});
	}

	/** renew 1 registers again, 0 unregisters (REGISTER with expires 0). */
	public static synchronized int acc_set_registration(int acc_id, int renew) {
		Account account = accounts.get(acc_id);
		if (account == null) {
			return PJ_EINVAL;
		}
		register(account, renew != 0);
		return PJ_SUCCESS;
	}

	public static synchronized int acc_del(int acc_id) {
		Account account = accounts.remove(acc_id);
		if (account == null) {
			return PJ_EINVAL;
		}
		if (account.call != null) {
			SipServer.bye(account.user);
			calls.remove(account.call.id);
		}
		SipServer.unregister(account.user, account);
		return PJ_SUCCESS;
	}

	public static synchronized int acc_get_info(int acc_id, pjsua_acc_info info) {
		Account account = accounts.get(acc_id);
		if (account == null) {
			return PJ_EINVAL;
		}
		info.status = account.status;
		info.expires = account.expires;
		return PJ_SUCCESS;
	}

	private static Call newCall(Account account, String remote, pjsip_inv_state state) {
		Call call = new Call(nextCall++, account, remote, state);
		calls.put(call.id, call);
		account.call = call;
		return call;
	}

	private static void setState(Call call, pjsip_inv_state state) {
		call.state = state;
		callback.on_call_state(call.id, null);
	}

	/** Ends a call: DISCONNECTED is its last event, after which the call is gone. */
	private static void end(Call call) {
		if (call.account.call == call) {
			call.account.call = null;
		}
		setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
		calls.remove(call.id);
	}

	/** Sends an INVITE to dst_uri (sip:user@host) from the account. */
	public static synchronized int call_make_call(int acc_id, pj_str_t dst_uri, long options, byte[] user_data,
			SWIGTYPE_p_pjsua_msg_data msg_data, int[] p_call_id) {
		final Account account = accounts.get(acc_id);
		String uri = dst_uri == null ? null : dst_uri.getPtr();
		// A second call on the same account gives PJ_EINVAL here, while the real stack allows
		// several calls.
		if (account == null || account.call != null || uri == null || !uri.startsWith("sip:") || uri.indexOf('@') < 0) {
			return PJ_EINVAL;
		}
		final String target = uri.substring(4, uri.indexOf('@'));
		final Call call = newCall(account, uri, pjsip_inv_state.PJSIP_INV_STATE_CALLING);
		p_call_id[0] = call.id;
		post(new Runnable() {
			public void run() {
				if (calls.get(call.id) != call) {
					return;
				}
				callback.on_call_state(call.id, null);
				if (SipServer.invite(account.user, target, account) >= 300) {
					end(call);
				}
			}
		});
		return PJ_SUCCESS;
	}

	/** Answers an incoming call with 200 (connects it) or declines it with a final code >= 300. */
	public static synchronized int call_answer(int call_id, long code, pj_str_t reason, SWIGTYPE_p_pjsua_msg_data msg_data) {
		final Call call = calls.get(call_id);
		if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
			return PJ_EINVALIDOP;
		}
		// Any code below 300 connects the call here, while the real stack sends 1xx codes as
		// provisional responses and keeps the call ringing.
		if (code >= 300) {
			return call_hangup(call_id, code, reason, msg_data);
		}
		post(new Runnable() {
			public void run() {
				if (call.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
					setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
					setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
				}
			}
		});
		return PJ_SUCCESS;
	}

	/** Hangs up, cancels or declines a call: BYE, CANCEL or a final response to the far end. */
	public static synchronized int call_hangup(int call_id, long code, pj_str_t reason, SWIGTYPE_p_pjsua_msg_data msg_data) {
		final Call call = calls.get(call_id);
		if (call == null) {
			return PJ_EINVAL;
		}
		SipServer.bye(call.account.user);
		post(new Runnable() {
			public void run() {
				if (calls.get(call.id) == call) {
					end(call);
				}
			}
		});
		return PJ_SUCCESS;
	}

	/** Sends DTMF digits in a connected call. */
	public static synchronized int call_dial_dtmf(int call_id, pj_str_t digits) {
		Call call = calls.get(call_id);
		if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			return PJ_EINVALIDOP;
		}
		SipServer.dtmf(call.account.user, digits.getPtr());
		return PJ_SUCCESS;
	}

	public static synchronized int call_get_info(int call_id, pjsua_call_info info) {
		Call call = calls.get(call_id);
		if (call == null) {
			return PJ_EINVAL;
		}
		info.state = call.state;
		info.remote_info = pj_str_copy(call.remote);
		return PJ_SUCCESS;
	}
}
