/*
 * Empty class that declares no members.
 */
package com.seldelio.forum.fragment.base;

public class ImplListBaseFragment {
}
