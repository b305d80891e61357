// Stand-in for Restlet 2 (not served by any reachable registry): the context an application and its router share.
package org.restlet;

public class Context {
}
