package com.igexin.push.core.bean;

import java.util.ArrayList;
import java.util.List;

/** A named node of the plug-in dependency graph: what it needs and how many need it. */
public class DependencyNode {

    public String name;
    public List<String> dependencies = new ArrayList<>();
    public int refCount;
}
