/*
 * Fans every interceptor callback out along a singly linked list of chain nodes, each wrapping one
 * interceptor. Building a node with a parent makes it that parent's child, so nodes created in
 * turn are called head to tail in creation order. Each callback invokes the node's own
 * interceptor, catches and logs anything it throws, and then recurses into the child. As a result,
 * one failing interceptor neither stops the later ones nor reaches the caller. The walk ends at a
 * shared sentinel node that has no interceptor and no child.
 */
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;

public class JexInterceptorChain implements IJexInterceptor {
    /**
     * Used only to record Throwables caught from interceptors.
     */
    private static final JexLogger LOG = JexLogFactory.getLogger(JexInterceptorChain.class);
    
    /**
     * Shared tail sentinel. While this static field is being initialized, the _childChain
     * initializer reads FINAL_CHAIN while it is still null. The sentinel's own child is therefore
     * null, and every recursive walk stops here.
     */
    private static final JexInterceptorChain FINAL_CHAIN = new JexInterceptorChain(null, null);
    
    private JexInterceptorChain _parentChain = null;
    
    /**
     * A fresh node points at the sentinel until a later node names it as parent.
     */
    private JexInterceptorChain _childChain = FINAL_CHAIN;
    
    /**
     * Null for the sentinel; every callback skips a null interceptor and still forwards to the
     * child.
     */
    private IJexInterceptor _interceptor = null;
    
    /**
     * Links both directions in one step. Creating a second node with the same parent replaces the
     * first as that parent's child, which drops it from the forward walk. Example: A, then B with
     * parent A, then C with parent B gives the call order A, B, C.
     */
    public JexInterceptorChain(JexInterceptorChain parent, IJexInterceptor interceptor) {
        _parentChain = parent;
        _interceptor = interceptor;
        
        if (_parentChain != null) {
            _parentChain._childChain = this;
        }
    }
    
    /**
     * The parent link is stored, but no callback walks it.
     */
    public JexInterceptorChain getParentChain() {
        return _parentChain;
    }
    
    public JexInterceptorChain getChildChain() {
        return _childChain;
    }
    
    public IJexInterceptor getJexInterceptor() {
        return _interceptor;
    }
    
    @Override
    public void startService(JexServiceInfo service, JexData input, Object... obj) {
        if (getJexInterceptor() != null) {
            try {
                // Passing obj on hands the same array to the interceptor rather than wrapping it
                // in a one-element array, as Java does for an Object[] argument to an Object
                // varargs parameter.
                getJexInterceptor().startService(service, input, obj);
            } catch (Throwable t) {
                // Anything the interceptor threw, Errors included, is logged only when the error
                // level is enabled and is otherwise dropped.
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        // Only the sentinel has a null child in a chain built through the constructor, so this
        // check is where recursion ends.
        if (getChildChain() != null) {
            getChildChain().startService(service, input, obj);
        }
    }

    @Override
	public void endService(JexServiceInfo service, JexData input, JexData output, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                // The same output reference goes to every interceptor in turn, so changes one
                // makes to it are seen by those after it.
                getJexInterceptor().endService(service, input, output, obj);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endService(service, input, output, obj);
        }
	}
	
    @Override
	public void endService(JexServiceInfo service, JexData input, Throwable t, Object ... obj) {
	    if (getJexInterceptor() != null) {
	        try {
	            // The catch variable is named tt because t is already the parameter; t itself is
	            // forwarded unchanged to every node.
	            getJexInterceptor().endService(service, input, t, obj);
	        } catch (Throwable tt) {
	            if (LOG.isError())
	                LOG.error(tt);
	        }
	    }
	    
	    if (getChildChain() != null) {
	        getChildChain().endService(service, input, t, obj);
	    }
	}
	
    @Override
    public void startBCS(JexBCSTaskInfo info, JexData input) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startBCS(info, input);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().startBCS(info, input);
        }
    }
    
    /**
     * Three-argument form outside the interface. The interceptor gets an empty extra-argument
     * array, and the child call resolves back to this overload because Java prefers a non-varargs
     * match.
     */
    public void endBCS(JexBCSTaskInfo info, JexData input, Throwable t) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endBCS(info, input, t);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endBCS(info, input, t);
        }
    }
    
    @Override
    public void endBCS(JexBCSTaskInfo info, JexData input, JexData output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endBCS(info, input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().endBCS(info, input, output);
        }
    }
    
    @Override
    public void startCCS(JexCCSTaskInfo info, JexData input) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startCCS(info, input);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().startCCS(info, input);
        }
    }
    
    @Override
    public void endCCS(JexCCSTaskInfo info, JexData input, JexData output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endCCS(info, input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().endCCS(info, input, output);
        }
    }
    
	/**
	 * CCS failures fan out the same way; the varargs array named output is forwarded as-is to both
	 * the interceptor and the child.
	 */
	public void endCCS(JexCCSTaskInfo info, JexData input, Throwable t,Object ... output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endCCS(info, input, t,output);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endCCS(info, input, t,output);
        }
    }
    
	public void startIMO(JexData input) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startIMO(input);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().startIMO(input);
        }
    }
    
	public void endIMO(JexData input, JexData output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIMO(input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIMO(input, output);
        }
    }

	/**
	 * The overload is chosen by static type: a JexDataList output reaches the interceptor's list
	 * overload, not the single-record one.
	 */
	public void endIMO(JexData input, JexDataList output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIMO(input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIMO(input, output);
        }
    }

	public void startIDO(JexData input) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startIDO(input);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().startIDO(input);
        }
    }

	public void startIDO(JexDataList input) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startIDO(input);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().startIDO(input);
        }
    }

	/**
	 * Each IDO overload forwards to the same-shaped overload on the child, so the input and output
	 * types stay fixed along the walk.
	 */
	public void endIDO(JexData input, JexData output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIDO(input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIDO(input, output);
        }
    }

	public void endIDO(JexData input, JexDataList output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIDO(input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIDO(input, output);
        }
    }

	public void endIDO(JexDataList input, JexDataList output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIDO(input, output);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIDO(input, output);
        }
    }

	public void endIDO(JexDataList input, Throwable t,Object ... output) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIDO(input, t, output);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIDO(input, t, output);
        }
	}

    /**
     * Neither init nor destroy reaches the wrapped interceptor or the child, so interceptors in
     * the chain are not initialized or released through it.
     */
    @Override
    public void init(Map<String, String> prop) {
        
    }

    /**
     * Leaves every node untouched, as init does.
     */
    @Override
    public void destroy() {
        
    }

    /**
     * Generic run-type events follow the same rule; type is passed unchanged so each interceptor
     * can tell phases apart.
     */
    @Override
    public void start(JexRunType type, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().start(type, obj);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().start(type, obj);
        }
    }

    @Override
    public void end(JexRunType type, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().end(type, obj);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().end(type, obj);
        }
    }

    /**
     * Send events carry only varargs, and the array reaches every interceptor in chain order.
     */
    @Override
    public void startSend(Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().startSend(obj);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().startSend(obj);
        }
    }

    @Override
    public void endSend(Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endSend(obj);
            } catch (Throwable t) {
                if (LOG.isError())
                    LOG.error(t);
            }
        }

        if (getChildChain() != null) {
            getChildChain().endSend(obj);
        }
    }

    /**
     * The interface's varargs variant: calls that pass extra arguments, or an explicit array, land
     * here rather than in the three-argument form.
     */
    @Override
    public void endBCS(JexBCSTaskInfo info, JexData input, Throwable t, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endBCS(info, input, t, obj);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endBCS(info, input, t, obj);
        }
    }

    @Override
    public void endIMO(JexData input, Throwable t, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIMO(input, t, obj);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            getChildChain().endIMO(input, t, obj);
        }
    }

    @Override
    public void endIDO(JexData input, Throwable t, Object ... obj) {
        if (getJexInterceptor() != null) {
            try {
                getJexInterceptor().endIDO(input, t, obj);
            } catch (Throwable tt) {
                if (LOG.isError())
                    LOG.error(tt);
            }
        }
        
        if (getChildChain() != null) {
            // Each forward is a nested call, so one walk uses one stack frame per remaining node.
            getChildChain().endIDO(input, t, obj);
        }
    }
    
}
