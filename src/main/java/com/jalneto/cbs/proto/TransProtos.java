/*
 * Defines the TransID enum of numbered request codes and links it to a protobuf file descriptor
 * that is built from serialized bytes when the outer class initializes. Each constant carries two
 * ints: its position, which indexes both the VALUES array and the descriptor's value list, and its
 * wire number, which getNumber returns and valueOf(int) maps back to a constant. The static
 * initializer hands the byte strings to the protobuf library, whose callback stores the resulting
 * FileDescriptor in descriptor. The enum's descriptor methods read that field, so they rely on
 * TransProtos having finished its static initialization, which calling TransProtos.getDescriptor
 * forces. Wire numbers come in blocks starting at multiples of 10000.
 */
package com.jalneto.cbs.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Holds only static members and has a private constructor, so it serves as a namespace and is
 * never instantiated.
 */
public final class TransProtos {

	/**
	 * Private so that no instance can be created from outside.
	 */
	private TransProtos() {
	}

	/**
	 * Adds nothing to the registry; a call leaves the registry unchanged.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Request codes with a wire number per constant; implementing ProtocolMessageEnum lets
	 * protobuf code ask any constant for its number and descriptor.
	 */
	public enum TransID implements ProtocolMessageEnum {
		/**
		 * The first argument is the constant's position and must equal its place in VALUES and in
		 * the descriptor's value list; the second is the wire number, for example MEMBER_LOGIN has
		 * position 11 and number 40000.
		 */
		AD_LOAD(0, 10000),
		ACTIVITY_LIST(1, 10001),
		ISSURE_INFO(2, 10002),
		ACTIVITY_NEW(3, 10003),
		BRAND_LIST(4, 20000),
		MODEL_LIST(5, 20001),
		CAR_MODEL_LIST(6, 30000),
		CAR_MODEL_UPDATE(7, 30001),
		CAR_MODEL_DEL(8, 30002),
		CAR_MODEL_DEFAULT(9, 30003),
		CAR_MODEL_GET_DEFAULT(10, 30004),
		MEMBER_LOGIN(11, 40000),
		MEMBER_CODELOGIN(12, 40001),
		MEMBER_REG(13, 40002),
		MEMBER_GETCODE(14, 40003),
		MEMBER_FINDPWD(15, 40004),
		MEMBER_UPDATECHANNEL(16, 40005),
		MEMBER_LOGOUT(17, 40006),
		MEMBER_UPDATEINFO(18, 40007),
		MEMBER_UPDATEHEADPIC(19, 40008),
		MEMBER_CARD_LIST(20, 40009),
		MEMBER_APPOINT_LIST(21, 40010),
		MEMBER_MSG_CNT(22, 40011),
		MEMBER_SHARE(23, 40012),
		STORE_LIST(24, 50000),
		STORE_INFO(25, 50001),
		STORE_PIC_INFO(26, 50002),
		SYS_SET_LIST(27, 60000),
		SYS_SET_INFO(28, 60001),
		SYS_FEEDBACK(29, 60002),
		SYS_MSG_LIST(30, 60003),
		SYS_MSG_INFO(31, 60004),
		SYS_ARTICLE_INFO(32, 60005),
		SYS_URL_INFO(33, 60006),
		AREA_LIST(34, 70000),
		ADDR_LIST(35, 70001),
		ADDR_UPDATE(36, 70002),
		ADDR_DELETE(37, 70003),
		ORDER_GET_PAINT_PRICE(38, 80000),
		ORDER_ADD(39, 80001),
		ORDER_PAY(40, 80002),
		ORDER_CANCEL(41, 80003),
		ORDER_RETURN(42, 80004),
		ORDER_LIST(43, 80005),
		ORDER_DETAIL(44, 80006),
		ORDER_PAINT_SUBMIT(45, 80007),
		PACK_BATCH_LIST(46, 90000),
		PACK_BATCH_INFO(47, 90001),
		PACK_CONVERT(48, 90002),
		COIN_PAY(49, 90003),
		COIN_PROPERTY(50, 90004),
		BIZ_RENT_CAR_LIST(51, 100000),
		BIZ_ADD_CAR_RENT_APPLY(52, 100001),
		BIZ_ROUTE_LIST(53, 100002),
		BIZ_ROUTE_INFO(54, 100003),
		BIZ_ADD_DRIVE_APPLY(55, 100004),
		BIZ_ADD_INSURE(56, 100005),
		BIZ_ADD_PIC(57, 100006),
		MERCHANT_LOGIN(58, 110000),
		MERCHANT_UPDATECHANNEL(59, 110001),
		MERCHANT_LOGOUT(60, 110002),
		MERCHANT_EVALUEORDER(61, 110003),
		MERCHANT_CONFIRMORDER(62, 110004),
		MERCHANT_ORDERSUM(63, 110005),
		MERCHANT_ORDERLIST(64, 110006);
		/**
		 * These compile-time constants repeat each constant's wire number so they can serve as
		 * case labels in valueOf(int); a number changed in the constant list must also be changed
		 * here or the two lookups disagree.
		 */
		public final static int AD_LOAD_VALUE = 10000;
		public final static int ACTIVITY_LIST_VALUE = 10001;
		public final static int ISSURE_INFO_VALUE = 10002;
		public final static int ACTIVITY_NEW_VALUE = 10003;
		public final static int BRAND_LIST_VALUE = 20000;
		public final static int MODEL_LIST_VALUE = 20001;
		public final static int CAR_MODEL_LIST_VALUE = 30000;
		public final static int CAR_MODEL_UPDATE_VALUE = 30001;
		public final static int CAR_MODEL_DEL_VALUE = 30002;
		public final static int CAR_MODEL_DEFAULT_VALUE = 30003;
		public final static int CAR_MODEL_GET_DEFAULT_VALUE = 30004;
		public final static int MEMBER_LOGIN_VALUE = 40000;
		public final static int MEMBER_CODELOGIN_VALUE = 40001;
		public final static int MEMBER_REG_VALUE = 40002;
		public final static int MEMBER_GETCODE_VALUE = 40003;
		public final static int MEMBER_FINDPWD_VALUE = 40004;
		public final static int MEMBER_UPDATECHANNEL_VALUE = 40005;
		public final static int MEMBER_LOGOUT_VALUE = 40006;
		public final static int MEMBER_UPDATEINFO_VALUE = 40007;
		public final static int MEMBER_UPDATEHEADPIC_VALUE = 40008;
		public final static int MEMBER_CARD_LIST_VALUE = 40009;
		public final static int MEMBER_APPOINT_LIST_VALUE = 40010;
		public final static int MEMBER_MSG_CNT_VALUE = 40011;
		public final static int MEMBER_SHARE_VALUE = 40012;
		public final static int STORE_LIST_VALUE = 50000;
		public final static int STORE_INFO_VALUE = 50001;
		public final static int STORE_PIC_INFO_VALUE = 50002;
		public final static int SYS_SET_LIST_VALUE = 60000;
		public final static int SYS_SET_INFO_VALUE = 60001;
		public final static int SYS_FEEDBACK_VALUE = 60002;
		public final static int SYS_MSG_LIST_VALUE = 60003;
		public final static int SYS_MSG_INFO_VALUE = 60004;
		public final static int SYS_ARTICLE_INFO_VALUE = 60005;
		public final static int SYS_URL_INFO_VALUE = 60006;
		public final static int AREA_LIST_VALUE = 70000;
		public final static int ADDR_LIST_VALUE = 70001;
		public final static int ADDR_UPDATE_VALUE = 70002;
		public final static int ADDR_DELETE_VALUE = 70003;
		public final static int ORDER_GET_PAINT_PRICE_VALUE = 80000;
		public final static int ORDER_ADD_VALUE = 80001;
		public final static int ORDER_PAY_VALUE = 80002;
		public final static int ORDER_CANCEL_VALUE = 80003;
		public final static int ORDER_RETURN_VALUE = 80004;
		public final static int ORDER_LIST_VALUE = 80005;
		public final static int ORDER_DETAIL_VALUE = 80006;
		public final static int ORDER_PAINT_SUBMIT_VALUE = 80007;
		public final static int PACK_BATCH_LIST_VALUE = 90000;
		public final static int PACK_BATCH_INFO_VALUE = 90001;
		public final static int PACK_CONVERT_VALUE = 90002;
		public final static int COIN_PAY_VALUE = 90003;
		public final static int COIN_PROPERTY_VALUE = 90004;
		public final static int BIZ_RENT_CAR_LIST_VALUE = 100000;
		public final static int BIZ_ADD_CAR_RENT_APPLY_VALUE = 100001;
		public final static int BIZ_ROUTE_LIST_VALUE = 100002;
		public final static int BIZ_ROUTE_INFO_VALUE = 100003;
		public final static int BIZ_ADD_DRIVE_APPLY_VALUE = 100004;
		public final static int BIZ_ADD_INSURE_VALUE = 100005;
		public final static int BIZ_ADD_PIC_VALUE = 100006;
		public final static int MERCHANT_LOGIN_VALUE = 110000;
		public final static int MERCHANT_UPDATECHANNEL_VALUE = 110001;
		public final static int MERCHANT_LOGOUT_VALUE = 110002;
		public final static int MERCHANT_EVALUEORDER_VALUE = 110003;
		public final static int MERCHANT_CONFIRMORDER_VALUE = 110004;
		public final static int MERCHANT_ORDERSUM_VALUE = 110005;
		public final static int MERCHANT_ORDERLIST_VALUE = 110006;

		/**
		 * Returns the wire number, not the position, so AD_LOAD gives 10000 rather than 0.
		 */
		public final int getNumber() {
			return value;
		}

		/**
		 * Maps a wire number back to its constant through the switch; for example 80002 yields
		 * ORDER_PAY.
		 */
		public static TransID valueOf(final int value) {
			// Stays null when no case matches, so a caller receives null for an unlisted number
			// such as 10004 or 0 rather than an exception.
			TransID ret = null;
			// Each label is a distinct compile-time constant, so at most one branch assigns ret
			// and each break ends the lookup.
			switch (value) {
			case AD_LOAD_VALUE:
				ret = AD_LOAD;
				break;
			case ACTIVITY_LIST_VALUE:
				ret = ACTIVITY_LIST;
				break;
			case ISSURE_INFO_VALUE:
				ret = ISSURE_INFO;
				break;
			case ACTIVITY_NEW_VALUE:
				ret = ACTIVITY_NEW;
				break;
			case BRAND_LIST_VALUE:
				ret = BRAND_LIST;
				break;
			case MODEL_LIST_VALUE:
				ret = MODEL_LIST;
				break;
			case CAR_MODEL_LIST_VALUE:
				ret = CAR_MODEL_LIST;
				break;
			case CAR_MODEL_UPDATE_VALUE:
				ret = CAR_MODEL_UPDATE;
				break;
			case CAR_MODEL_DEL_VALUE:
				ret = CAR_MODEL_DEL;
				break;
			case CAR_MODEL_DEFAULT_VALUE:
				ret = CAR_MODEL_DEFAULT;
				break;
			case CAR_MODEL_GET_DEFAULT_VALUE:
				ret = CAR_MODEL_GET_DEFAULT;
				break;
			case MEMBER_LOGIN_VALUE:
				ret = MEMBER_LOGIN;
				break;
			case MEMBER_CODELOGIN_VALUE:
				ret = MEMBER_CODELOGIN;
				break;
			case MEMBER_REG_VALUE:
				ret = MEMBER_REG;
				break;
			case MEMBER_GETCODE_VALUE:
				ret = MEMBER_GETCODE;
				break;
			case MEMBER_FINDPWD_VALUE:
				ret = MEMBER_FINDPWD;
				break;
			case MEMBER_UPDATECHANNEL_VALUE:
				ret = MEMBER_UPDATECHANNEL;
				break;
			case MEMBER_LOGOUT_VALUE:
				ret = MEMBER_LOGOUT;
				break;
			case MEMBER_UPDATEINFO_VALUE:
				ret = MEMBER_UPDATEINFO;
				break;
			case MEMBER_UPDATEHEADPIC_VALUE:
				ret = MEMBER_UPDATEHEADPIC;
				break;
			case MEMBER_CARD_LIST_VALUE:
				ret = MEMBER_CARD_LIST;
				break;
			case MEMBER_APPOINT_LIST_VALUE:
				ret = MEMBER_APPOINT_LIST;
				break;
			case MEMBER_MSG_CNT_VALUE:
				ret = MEMBER_MSG_CNT;
				break;
			case MEMBER_SHARE_VALUE:
				ret = MEMBER_SHARE;
				break;
			case STORE_LIST_VALUE:
				ret = STORE_LIST;
				break;
			case STORE_INFO_VALUE:
				ret = STORE_INFO;
				break;
			case STORE_PIC_INFO_VALUE:
				ret = STORE_PIC_INFO;
				break;
			case SYS_SET_LIST_VALUE:
				ret = SYS_SET_LIST;
				break;
			case SYS_SET_INFO_VALUE:
				ret = SYS_SET_INFO;
				break;
			case SYS_FEEDBACK_VALUE:
				ret = SYS_FEEDBACK;
				break;
			case SYS_MSG_LIST_VALUE:
				ret = SYS_MSG_LIST;
				break;
			case SYS_MSG_INFO_VALUE:
				ret = SYS_MSG_INFO;
				break;
			case SYS_ARTICLE_INFO_VALUE:
				ret = SYS_ARTICLE_INFO;
				break;
			case SYS_URL_INFO_VALUE:
				ret = SYS_URL_INFO;
				break;
			case AREA_LIST_VALUE:
				ret = AREA_LIST;
				break;
			case ADDR_LIST_VALUE:
				ret = ADDR_LIST;
				break;
			case ADDR_UPDATE_VALUE:
				ret = ADDR_UPDATE;
				break;
			case ADDR_DELETE_VALUE:
				ret = ADDR_DELETE;
				break;
			case ORDER_GET_PAINT_PRICE_VALUE:
				ret = ORDER_GET_PAINT_PRICE;
				break;
			case ORDER_ADD_VALUE:
				ret = ORDER_ADD;
				break;
			case ORDER_PAY_VALUE:
				ret = ORDER_PAY;
				break;
			case ORDER_CANCEL_VALUE:
				ret = ORDER_CANCEL;
				break;
			case ORDER_RETURN_VALUE:
				ret = ORDER_RETURN;
				break;
			case ORDER_LIST_VALUE:
				ret = ORDER_LIST;
				break;
			case ORDER_DETAIL_VALUE:
				ret = ORDER_DETAIL;
				break;
			case ORDER_PAINT_SUBMIT_VALUE:
				ret = ORDER_PAINT_SUBMIT;
				break;
			case PACK_BATCH_LIST_VALUE:
				ret = PACK_BATCH_LIST;
				break;
			case PACK_BATCH_INFO_VALUE:
				ret = PACK_BATCH_INFO;
				break;
			case PACK_CONVERT_VALUE:
				ret = PACK_CONVERT;
				break;
			case COIN_PAY_VALUE:
				ret = COIN_PAY;
				break;
			case COIN_PROPERTY_VALUE:
				ret = COIN_PROPERTY;
				break;
			case BIZ_RENT_CAR_LIST_VALUE:
				ret = BIZ_RENT_CAR_LIST;
				break;
			case BIZ_ADD_CAR_RENT_APPLY_VALUE:
				ret = BIZ_ADD_CAR_RENT_APPLY;
				break;
			case BIZ_ROUTE_LIST_VALUE:
				ret = BIZ_ROUTE_LIST;
				break;
			case BIZ_ROUTE_INFO_VALUE:
				ret = BIZ_ROUTE_INFO;
				break;
			case BIZ_ADD_DRIVE_APPLY_VALUE:
				ret = BIZ_ADD_DRIVE_APPLY;
				break;
			case BIZ_ADD_INSURE_VALUE:
				ret = BIZ_ADD_INSURE;
				break;
			case BIZ_ADD_PIC_VALUE:
				ret = BIZ_ADD_PIC;
				break;
			case MERCHANT_LOGIN_VALUE:
				ret = MERCHANT_LOGIN;
				break;
			case MERCHANT_UPDATECHANNEL_VALUE:
				ret = MERCHANT_UPDATECHANNEL;
				break;
			case MERCHANT_LOGOUT_VALUE:
				ret = MERCHANT_LOGOUT;
				break;
			case MERCHANT_EVALUEORDER_VALUE:
				ret = MERCHANT_EVALUEORDER;
				break;
			case MERCHANT_CONFIRMORDER_VALUE:
				ret = MERCHANT_CONFIRMORDER;
				break;
			case MERCHANT_ORDERSUM_VALUE:
				ret = MERCHANT_ORDERSUM;
				break;
			case MERCHANT_ORDERLIST_VALUE:
				ret = MERCHANT_ORDERLIST;
				break;
			}
			// Callers must check for null before using the result, because numbers outside the
			// listed set fall through every case.
			return ret;
		}

		/**
		 * Exposes the number-to-constant lookup as the EnumLiteMap that protobuf lite code
		 * expects.
		 */
		public static Internal.EnumLiteMap<TransID> internalGetValueMap() {
			return internalValueMap;
		}

		/**
		 * Delegates to valueOf(int), so its lookups also return null for unknown numbers.
		 */
		private static Internal.EnumLiteMap<TransID> internalValueMap = new Internal.EnumLiteMap<TransID>() {
			public TransID findValueByNumber(final int number) {
				return TransID.valueOf(number);
			}
		};

		/**
		 * Uses the position stored in index to pick this constant's entry from the descriptor's
		 * value list; this is right only while the enum order and the descriptor's value order
		 * agree.
		 */
		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			return getDescriptor().getValues().get(index);
		}

		/**
		 * Instance form of getDescriptor, so a constant can report its type without a static call.
		 */
		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		/**
		 * Takes the first enum type declared in the file descriptor; reading it triggers
		 * TransProtos initialization if it has not run yet.
		 */
		public static final Descriptors.EnumDescriptor getDescriptor() {
			return TransProtos.getDescriptor().getEnumTypes().get(0);
		}

		/**
		 * Lists the constants in declaration order so that VALUES[i] is the constant whose index
		 * is i; a new constant must be appended here in the same position as in the enum and the
		 * descriptor.
		 */
		private static final TransID[] VALUES = { AD_LOAD, ACTIVITY_LIST,
				ISSURE_INFO, ACTIVITY_NEW, BRAND_LIST, MODEL_LIST,
				CAR_MODEL_LIST, CAR_MODEL_UPDATE, CAR_MODEL_DEL,
				CAR_MODEL_DEFAULT, CAR_MODEL_GET_DEFAULT, MEMBER_LOGIN,
				MEMBER_CODELOGIN, MEMBER_REG, MEMBER_GETCODE, MEMBER_FINDPWD,
				MEMBER_UPDATECHANNEL, MEMBER_LOGOUT, MEMBER_UPDATEINFO,
				MEMBER_UPDATEHEADPIC, MEMBER_CARD_LIST, MEMBER_APPOINT_LIST,
				MEMBER_MSG_CNT, MEMBER_SHARE, STORE_LIST, STORE_INFO,
				STORE_PIC_INFO, SYS_SET_LIST, SYS_SET_INFO, SYS_FEEDBACK,
				SYS_MSG_LIST, SYS_MSG_INFO, SYS_ARTICLE_INFO, SYS_URL_INFO,
				AREA_LIST, ADDR_LIST, ADDR_UPDATE, ADDR_DELETE,
				ORDER_GET_PAINT_PRICE, ORDER_ADD, ORDER_PAY, ORDER_CANCEL,
				ORDER_RETURN, ORDER_LIST, ORDER_DETAIL, ORDER_PAINT_SUBMIT,
				PACK_BATCH_LIST, PACK_BATCH_INFO, PACK_CONVERT, COIN_PAY,
				COIN_PROPERTY, BIZ_RENT_CAR_LIST, BIZ_ADD_CAR_RENT_APPLY,
				BIZ_ROUTE_LIST, BIZ_ROUTE_INFO, BIZ_ADD_DRIVE_APPLY,
				BIZ_ADD_INSURE, BIZ_ADD_PIC, MERCHANT_LOGIN,
				MERCHANT_UPDATECHANNEL, MERCHANT_LOGOUT, MERCHANT_EVALUEORDER,
				MERCHANT_CONFIRMORDER, MERCHANT_ORDERSUM, MERCHANT_ORDERLIST };

		/**
		 * Reverse of getValueDescriptor: for any constant x, valueOf(x.getValueDescriptor())
		 * returns x while the orders stay aligned.
		 */
		public static TransID valueOf(final Descriptors.EnumValueDescriptor desc) {
			// Rejects descriptors of any other enum type, since their indexes would select an
			// unrelated constant; a null desc fails here with a NullPointerException.
			if (desc.getType() != getDescriptor()) {
				throw new IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			// Index lookup instead of a number lookup, so it runs in constant time and never
			// returns null for a descriptor of this type.
			return VALUES[desc.getIndex()];
		}

		/**
		 * Position in the declaration order, used only to index VALUES and the descriptor's value
		 * list.
		 */
		private final int index;
		/**
		 * Wire number returned by getNumber.
		 */
		private final int value;

		/**
		 * Enum constructors are private by language rule; both fields are set once here and never
		 * change.
		 */
		private TransID(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Returns null if read before the static block below has stored the descriptor, which can only
	 * happen during that block's own run.
	 */
	public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Not final because it is assigned inside the assigner callback instead of directly in the
	 * static block.
	 */
	private static com.google.protobuf.Descriptors.FileDescriptor descriptor;
	static {
		// Serialized descriptor of Trans.proto
		java.lang.String[] descriptorData = {
				"\n\013Trans.proto\022\021com.cyb.cbs.proto*\230\013\n\007T"
						+ "ransID\022\014\n\007AD_LOAD\020\220N\022\022\n\rACTIVITY_LIST\020"
						+ "\221N\022\020\n\013ISSURE_INFO\020\222N\022\021\n\014ACTIVITY_NEW\020\223N"
						+ "\022\020\n\nBRAND_LIST\020\240\234\001\022\020\n\nMODEL_LIST\020\241\234\001\022\024"
						+ "\n\016CAR_MODEL_LIST\020\260\352\001\022\026\n\020CAR_MODEL_UPDAT"
						+ "E\020\261\352\001\022\023\n\rCAR_MODEL_DEL\020\262\352\001\022\027\n\021CAR_MODEL"
						+ "_DEFAULT\020\263\352\001\022\033\n\025CAR_MODEL_GET_DEFAULT\020"
						+ "\264\352\001\022\022\n\014MEMBER_LOGIN\020\300\270\002\022\026\n\020MEMBER_CODELO"
						+ "GIN\020\301\270\002\022\020\n\nMEMBER_REG\020\302\270\002\022\024\n\016MEMBER_GET"
						+ "CODE\020\303\270\002\022\024\n\016MEMBER_FINDPWD\020\304\270\002\022\032\n\024MEMBE"
						+ "R_UPDATECHANNEL\020\305\270\002\022\023\n\rMEMBER_LOGOUT\020\306"
						+ "\270\002\022\027\n\021MEMBER_UPDATEINFO\020\307\270\002\022\032\n\024MEMBER_U"
						+ "PDATEHEADPIC\020\310\270\002\022\026\n\020MEMBER_CARD_LIST\020\311\270"
						+ "\002\022\031\n\023MEMBER_APPOINT_LIST\020\312\270\002\022\024\n\016MEMBER_M"
						+ "SG_CNT\020\313\270\002\022\022\n\014MEMBER_SHARE\020\314\270\002\022\020\n\nSTORE_",
				"LIST\020\320\206\003\022\020\n\nSTORE_INFO\020\321\206\003\022\024\n\016STORE_PIC_"
						+ "INFO\020\322\206\003\022\022\n\014SYS_SET_LIST\020\340\324\003\022\022\n\014SYS_SET_I"
						+ "NFO\020\341\324\003\022\022\n\014SYS_FEEDBACK\020\342\324\003\022\022\n\014SYS_MSG_LI"
						+ "ST\020\343\324\003\022\022\n\014SYS_MSG_INFO\020\344\324\003\022\026\n\020SYS_ARTICLE_"
						+ "INFO\020\345\324\003\022\022\n\014SYS_URL_INFO\020\346\324\003\022\017\n\tAREA_LIST"
						+ "\020\360\242\004\022\017\n\tADDR_LIST\020\361\242\004\022\021\n\013ADDR_UPDATE\020\362\242\004\022"
						+ "\021\n\013ADDR_DELETE\020\363\242\004\022\033\n\025ORDER_GET_PAINT_PRI"
						+ "CE\020\200\361\004\022\017\n\tORDER_ADD\020\201\361\004\022\017\n\tORDER_PAY\020\202\361\004\022"
						+ "\022\n\014ORDER_CANCEL\020\203\361\004\022\022\n\014ORDER_RETURN\020\204\361\004\022\020"
						+ "\n\nORDER_LIST\020\205\361\004\022\022\n\014ORDER_DETAIL\020\206\361\004\022\030\n\022",
				"ORDER_PAINT_SUBMIT\020\207\361\004\022\025\n\017PACK_BATCH"
						+ "_LIST\020\220\277\005\022\025\n\017PACK_BATCH_INFO\020\221\277\005\022\022\n\014PACK"
						+ "_CONVERT\020\222\277\005\022\016\n\010COIN_PAY\020\223\277\005\022\023\n\rCOIN_PROP"
						+ "ERTY\020\224\277\005\022\027\n\021BIZ_RENT_CAR_LIST\020\240\215\006\022\034\n\026BIZ"
						+ "_ADD_CAR_RENT_APPLY\020\241\215\006\022\024\n\016BIZ_ROUTE_LI"
						+ "ST\020\242\215\006\022\024\n\016BIZ_ROUTE_INFO\020\243\215\006\022\031\n\023BIZ_ADD_"
						+ "DRIVE_APPLY\020\244\215\006\022\024\n\016BIZ_ADD_INSURE\020\245\215\006\022\021\n"
						+ "\013BIZ_ADD_PIC\020\246\215\006\022\024\n\016MERCHANT_LOGIN\020\260\333\006\022"
						+ "\034\n\026MERCHANT_UPDATECHANNEL\020\261\333\006\022\025\n\017MERCHANT"
						+ "_LOGOUT\020\262\333\006\022\032\n\024MERCHANT_EVALUEORDER\020\263\333\006\022"
						+ "\033\n\025MERCHANT_CONFIRMORDER\020\264\333\006\022\027\n\021MERCHANT",
				"_ORDERSUM\020\265\333\006\022\030\n\022MERCHANT_ORDERLIST\020\266\333\006B"
						+ " \n\021com.cyb.cbs.protoB\013TransProtos" };
		// The library builds the FileDescriptor from descriptorData and passes it to this
		// callback, which is the only place descriptor gets its value.
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public com.google.protobuf.ExtensionRegistry assignDescriptors(
					com.google.protobuf.Descriptors.FileDescriptor root) {
				// Storing root here makes getDescriptor and every TransID descriptor method usable
				// once the build call returns.
				descriptor = root;
				// Returning null hands back no extension registry, so the library does not
				// re-parse the descriptor with extensions.
				return null;
			}
		};
		// The empty array means the descriptor is built with no dependencies on other files; if
		// the bytes fail to parse, the exception surfaces during class initialization and the
		// class cannot be used.
		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
						descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[] {},
						assigner);
	}
}
