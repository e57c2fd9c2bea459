/*
 * Registers the HL7 v2 server's configurable types with the shared COBClassModel singleton,
 * pairing each registered name with its implementing class and a descriptive text. Registration
 * happens in a static initializer, so it runs once per class loader, when the class is first
 * initialized; callers trigger it through the empty init(). The initializer first calls init() on
 * the client, database cache, memory cache and core models, so their registrations take place
 * before this package adds its own.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client;
import com.lanbelor.susi.hl7.v2.srv.filter.V2AddressFilter;
import com.lanbelor.susi.hl7.v2.srv.filter.V2ByteFilter;
import com.lanbelor.susi.hl7.v2.srv.filter.V2Filter;
import com.lanbelor.susi.hl7.v2.srv.handler.ByteRplc;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2DateResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2DateValueValidator;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2DumpMsgResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MappingResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2ValidatingValueResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2ValueResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2XMLValueResolver;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;

public class COBClassModelHL7V2Server {
	static { 
		// init using packages
		COBClassModelHL7V2Client.init();
		// These calls run in a fixed order, with the client first and the core model last. A class
		// whose static initializer has already run is not initialized again, so calling init on it
		// a second time does not repeat that initializer.
		COBClassModelDBCache.init();
		COBClassModelMemCache.init();
		COBClassModelSusi.init();
		
		// init for this package
		COBClassModel.instance().addClassDef("V2Server",V2Server.class,"V2Server is a NIO implementation based on http://netty.io version 4, http://netty.io/wiki/user-guide-for-4.x.html each V2Server instance must use an unique key attribute and can use multiple filters (e.g. V2Filter) to select the correct server instancefor the received message. If only one V2Server instance is used the key element can be empty. V2Transaction instances can be added directlyto a V2Server instance or to V2Service instances - the two approaches cannot be mixed");
		// V2Service is an optional layer between V2Server and V2Transaction. Transactions hang
		// either directly under the server or under its services, never both.
		// V2NettyBaseHandler.getService rejects a server that has both.
		COBClassModel.instance().addClassDef("V2Service",V2Service.class,"V2Service instances can be added to V2Server instances (OPTIONAL). V2Transaction instances can be added either to a V2Server or V2Service instance. A V2Service instance must use an unique key attribute and can use multiple filters (e.g. V2Filter) to select the correct service instance for the received message. If only one V2Service instance is used the key element can be empty.");
		COBClassModel.instance().addClassDef("V2Transaction",V2Transaction.class,"Multiple V2Transaction instances can be added either to a V2Server or V2Service instance. All Filters like for V2Server or V2Service instances canalso be used for the V2Transaction. The used filters must select exactly one instance for the received message.each V2Transaction can use multiple Handler instances with the same or different handlerStackStep. Handlers can also use Hl7V2Filter");
		// ByteRplc configurations are applied to the raw message bytes before the message is
		// parsed.
		COBClassModel.instance().addClassDef("ByteRplc",ByteRplc.class,"ByteRplc is the configuration to replace bytes in the v2 message before the message is parsed");
		// NettyOptions and NettyChildOptions both map to the generic CI code item class, so only
		// the registered name tells them apart. According to the descriptions, the item's
		// attributes become server options for NettyOptions and child channel options for
		// NettyChildOptions.
		COBClassModel.instance().addClassDef("NettyOptions",CI.class,"CodeItem based config for the netty server - nettyOptions: an Item element with key 'nettyOptions'. AAll available attributes of the element will be added as netty option (e.g SO_BACKLOG). see:http://netty.io/wiki/user-guide-for-4.x.html and search for 'option() and childOption'");
		COBClassModel.instance().addClassDef("NettyChildOptions",CI.class,"nettyChildOptions: an Item element with key 'nettyOptions'. all available attributes of the element will be added as netty child option (e.g SO_KEEPALIVE)");
		// Three filter kinds are registered here: message content read through a HAPI terser, raw
		// buffer bytes, and the sender's IP address. Several filters can be combined to pick
		// exactly one server, service, transaction or handler.
		COBClassModel.instance().addClassDef("V2Filter",V2Filter.class," * A filter using a hapi terser to filter the received request message. The Filter can be used for V2Server, V2Service, V2Transaction and Handler instances - multiple V2Filter instances can be used to select a single instance e.g. V2Server, V2Service, etc.");
		COBClassModel.instance().addClassDef("V2ByteFilter",V2ByteFilter.class,"This filter can filter on the message buffer of a V2 message");
		COBClassModel.instance().addClassDef("V2AddressFilter",V2AddressFilter.class,"Filters on remote (sender) IP address");
		// The registrations from here to the end are value resolvers plus one date validator, each
		// working on the received message.
		COBClassModel.instance().addClassDef("V2PIDResolver",V2PIDResolver.class,"value resolver for HL7 v2 PIDs");
		COBClassModel.instance().addClassDef("V2MRGResolver",V2MRGResolver.class,"value resolver for HL7 v2 Mrg-PIDs");
		// The registered name V2ValuesResolver differs from the class name V2ValueResolver, so a
		// lookup by name has to use the registered spelling.
		COBClassModel.instance().addClassDef("V2ValuesResolver",V2ValueResolver.class,"value resolver to read V2 tags from a message");
		COBClassModel.instance().addClassDef("V2DateResolver",V2DateResolver.class,"value resolver to read a date value from the V2 message");
		COBClassModel.instance().addClassDef("V2DateValueValidator",V2DateValueValidator.class,"value validator to validate date values");
		COBClassModel.instance().addClassDef("V2ValidatingValueResolver",V2ValidatingValueResolver.class,"value resolver to resolve and validate values");
		COBClassModel.instance().addClassDef("V2MappingResolver",V2MappingResolver.class,"value resolver that returns mapped String from attached to resolved value from the message");
		COBClassModel.instance().addClassDef("V2XMLValueResolver",V2XMLValueResolver.class,"value resolver that returns mapped String from attached to resolved value from the message based on a provided xpath");
		// This resolver yields the whole request message as a string.
		COBClassModel.instance().addClassDef("V2DumpMsgResolver",V2DumpMsgResolver.class,"value resolver that returns the hole request message as string.");
	}
	// empty method only for  to force class initialization of the static block
	static public void init(){ }
}
