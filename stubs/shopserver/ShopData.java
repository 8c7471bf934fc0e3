/*
 * Stand-in for the shop server (not served by any registry), for the tests and the start: the
 * in-memory store behind ShopServer. It is read with Gson from shop-data.json beside this class
 * (catalogue, users, addresses, coupons, orders, comments, favourites, cart) and then changed only
 * by what the app sends.
 */
package shopserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopData {

	List<Cat> mallCategories = new ArrayList<Cat>();
	List<Cat> guideCategories = new ArrayList<Cat>();
	List<Cat> appCategories = new ArrayList<Cat>();
	List<String> hotKeywords = new ArrayList<String>();
	/* 首页列表：商品或导购的id */
	List<String> home = new ArrayList<String>();
	List<Item> goods = new ArrayList<Item>();
	List<Item> guides = new ArrayList<Item>();
	List<App> apps = new ArrayList<App>();
	List<User> users = new ArrayList<User>();
	List<Address> addresses = new ArrayList<Address>();
	List<Coupon> coupons = new ArrayList<Coupon>();
	List<Order> orders = new ArrayList<Order>();
	List<Comment> comments = new ArrayList<Comment>();
	List<Fav> favourites = new ArrayList<Fav>();
	List<CartLine> cart = new ArrayList<CartLine>();
	List<Feedback> feedback = new ArrayList<Feedback>();

	/* 商品和导购共用一个id空间 */
	transient Map<String, Item> items = new LinkedHashMap<String, Item>();
	/* 评论图片：文件名 -> JPEG字节 */
	transient Map<String, byte[]> images = new HashMap<String, byte[]>();

	static class Cat {
		String id;
		String name;
	}

	static class Item {
		String id;
		String category;
		String name;
		String price;
		String img;
		List<String> pics = new ArrayList<String>();
		boolean video;
		/* [[参数名, 参数值], ...] */
		List<List<String>> params = new ArrayList<List<String>>();
		/* 规格名，顺序即价格键中各值的顺序 */
		List<String> specKeys = new ArrayList<String>();
		Map<String, List<String>> specValues = new LinkedHashMap<String, List<String>>();
		List<Variation> variations = new ArrayList<Variation>();
		/* 导购的购买页（相对 appservers/ 的路径），商品为空 */
		String guideurl;
		transient boolean isGoods;

		Variation variation(String id) {
			for (Variation v : variations) {
				if (v.id.equals(id)) {
					return v;
				}
			}
			return null;
		}
	}

	static class Variation {
		String id;
		List<String> spec = new ArrayList<String>();
		String price;
	}

	static class App {
		String id;
		String category;
		String name;
		String img;
		String desc;
		String size;
	}

	static class User {
		String id;
		String phone;
		String password;
		String nickname;
		String pic;
		/* 第三方账号 "open_type:open_id" */
		List<String> bindings = new ArrayList<String>();
	}

	static class Address {
		String id;
		String userid;
		String name;
		String phone;
		String procityarea;
		String detail;
		boolean isDefault;
	}

	static class Coupon {
		String id;
		String userid;
		String code;
		String price;
		/* yyyy-MM-dd */
		String endTime;
		boolean used;
	}

	static class Order {
		String id;
		String userid;
		/* 状态码 "00".."07" */
		String state;
		String name;
		String phone;
		String address;
		String messages;
		String total;
		List<OrderLine> lines = new ArrayList<OrderLine>();
	}

	static class OrderLine {
		String goodsid;
		/* "0" = 无规格 */
		String variationid;
		String num;
		String price;
		String property;
	}

	static class Comment {
		String id;
		String userid;
		String goodsid;
		String stars;
		String content;
		String date;
		String addcomment = "";
		/* 图片文件名，在 img/ 下提供 */
		List<String> images = new ArrayList<String>();
	}

	static class Fav {
		String userid;
		String goodsid;

		Fav() {
		}

		Fav(String userid, String goodsid) {
			this.userid = userid;
			this.goodsid = goodsid;
		}
	}

	static class CartLine {
		String id;
		String userid;
		String goodsid;
		String variationid;
		String num;
	}

	static class Feedback {
		String userid;
		String phonenum;
		String suggestion;
	}

	/** Reads a fresh store from shop-data.json on the class path, beside this class. */
	static ShopData load() {
		InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
		if (in == null) {
			throw new IllegalStateException("shopserver/shop-data.json is not on the class path");
		}
		ShopData data;
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, ShopData.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		data.items = new LinkedHashMap<String, Item>();
		data.images = new HashMap<String, byte[]>();
		for (Item item : data.goods) {
			item.isGoods = true;
			data.items.put(item.id, item);
		}
		for (Item item : data.guides) {
			item.isGoods = false;
			data.items.put(item.id, item);
		}
		// 种子订单的单价与规格按当前价格算出，总价为各行之和
		for (Order order : data.orders) {
			for (OrderLine line : order.lines) {
				Item item = data.items.get(line.goodsid);
				Variation v = item.variation(line.variationid);
				if (line.price == null) {
					line.price = v != null ? v.price : item.price;
				}
				if (line.property == null) {
					line.property = v != null ? String.join(" ", v.spec) : "";
				}
			}
			if (order.total == null) {
				java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
				for (OrderLine line : order.lines) {
					sum = sum.add(new java.math.BigDecimal(line.price).multiply(new java.math.BigDecimal(line.num)));
				}
				order.total = ShopServer.money(sum);
			}
		}
		return data;
	}
}
