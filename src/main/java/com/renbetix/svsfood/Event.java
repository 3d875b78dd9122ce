package com.renbetix.svsfood;

public class Event{
}
