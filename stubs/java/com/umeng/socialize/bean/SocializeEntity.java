/* Stand-in for the Umeng social SDK (no registry serves it): the shared item a share result refers to; the app's Share passes none. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
