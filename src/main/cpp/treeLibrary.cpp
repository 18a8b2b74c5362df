// treeLibrary: the native point index behind TreeControllerClass (see its external funs).
// A tree is a list of valid points sorted by longitude; x = longitude, y = latitude as in the
// Kotlin point class. Classes are looked up per call (FindClass uses the caller's class loader).
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <unordered_map>
#include <vector>

namespace {

const int kMinClusterCount = 5;     // constants.tree.minimumCountForClusterPoint
const double kMinRadius = 1e-5;     // constants.tree.minimumRadiusInDegrees: closer = one spot

struct Pt { double x, y, my; jint id; jshort pin; int idx; };  // my: Mercator y in degrees
struct Tree { std::vector<Pt> pts; double l = 0, r = 0, b = 0, t = 0; };
struct Cand { const Pt* p; double x; };                    // x shifted by k*360 into the region
struct Out { double x, y; jint id; jshort pin; int count; std::vector<const Pt*> overlap; };

double mercY(double lat) {  // Web Mercator y, scaled to degrees at the equator
  const double pi = 3.14159265358979323846;
  lat = std::max(-85.05112878, std::min(85.05112878, lat));
  return std::log(std::tan(pi / 4 + lat * pi / 360)) * 180 / pi;
}

#define DT "jp/co/cyvolor/evsupport_eu/models/dataTypes/"
#define CK(v) if (e->ExceptionCheck()) return v
// Kotlin properties are read through their backing fields (same name as the property; JNI
// ignores `private`); objects are made through the primary constructors.
struct J {
  JNIEnv* e;
  jclass point = 0, spot = 0, map = 0;
  jmethodID newPoint = 0, newSpot = 0, newMap = 0;
  jfieldID px = 0, py = 0;
  bool ok = false;
  explicit J(JNIEnv* env) : e(env) {
    if (!(point = e->FindClass(DT "coordinateClass/point")) || !(spot = e->FindClass(DT "spotIDType")) ||
        !(map = e->FindClass(DT "pointsClass/mapType")) || !(px = e->GetFieldID(point, "x", "D")) ||
        !(py = e->GetFieldID(point, "y", "D")) || !(newPoint = e->GetMethodID(point, "<init>", "(DD)V")) ||
        !(newSpot = e->GetMethodID(spot, "<init>", "(IS)V")))
      return;
    newMap = e->GetMethodID(map, "<init>", "(L" DT "coordinateClass/point;L" DT "spotIDType;ID[L" DT "spotIDType;)V");
    ok = newMap != 0;
  }
  jobjectArray array(const std::vector<Out>& outs) {
    jobjectArray res = e->NewObjectArray((jsize)outs.size(), map, 0);
    CK(0);
    double maxCount = 1;
    for (const Out& o : outs) if (o.overlap.empty()) maxCount = std::max(maxCount, (double)o.count);
    for (size_t i = 0; i < outs.size(); i++) {
      const Out& o = outs[i];
      jobjectArray ov = 0;
      if (!o.overlap.empty()) {
        ov = e->NewObjectArray((jsize)o.overlap.size(), spot, 0);
        CK(0);
        for (size_t k = 0; k < o.overlap.size(); k++) {
          jobject s = e->NewObject(spot, newSpot, o.overlap[k]->id, o.overlap[k]->pin);
          CK(0);
          e->SetObjectArrayElement(ov, (jsize)k, s);
          e->DeleteLocalRef(s);
        }
      }
      // weight: 1 for spots and overlaps; clusters ln(count)/ln(largest cluster count), in (0, 1]
      double w = (o.count > 1 && o.overlap.empty()) ? std::log((double)o.count) / std::log(maxCount) : 1.0;
      jobject p = e->NewObject(point, newPoint, o.x, o.y);
      CK(0);
      jobject s = e->NewObject(spot, newSpot, o.id, o.pin);
      CK(0);
      jobject m = e->NewObject(map, newMap, p, s, (jint)o.count, w, ov);
      CK(0);
      e->SetObjectArrayElement(res, (jsize)i, m);
      e->DeleteLocalRef(m); e->DeleteLocalRef(p); e->DeleteLocalRef(s);
      if (ov) e->DeleteLocalRef(ov);
    }
    return res;
  }
};

Tree* tree(jlong ptr) { return reinterpret_cast<Tree*>(ptr); }
Out spotOut(const Pt* p) { return Out{p->x, p->y, p->id, p->pin, 1, {}}; }
double d2(double ax, double ay, double bx, double by) { return (ax - bx) * (ax - bx) + (ay - by) * (ay - by); }

}  // namespace

#define FN(name) JNICALL Java_jp_co_cyvolor_evsupport_1eu_fragmentsRetained_pointController_treeControllerClasses_TreeControllerClass_##name

extern "C" {

// initializeTreeCpp(Array<fullType>): Long. Null elements and invalid coordinates are skipped.
JNIEXPORT jlong FN(initializeTreeCpp)(JNIEnv* e, jobject, jobjectArray arr) {
  J j(e);
  jclass ft = j.ok ? e->FindClass(DT "pointsClass/fullType") : 0;
  jfieldID fc = ft ? e->GetFieldID(ft, "coordinate", "L" DT "coordinateClass/point;") : 0,
           fi = fc ? e->GetFieldID(ft, "identifiers", "L" DT "spotIDType;") : 0,
           fid = fi ? e->GetFieldID(j.spot, "ID", "I") : 0, fpin = fid ? e->GetFieldID(j.spot, "pinCode", "S") : 0;
  if (!fpin) return 0;
  Tree* t = new Tree();
  jsize n = arr ? e->GetArrayLength(arr) : 0;
  for (jsize i = 0; i < n; i++) {
    jobject f = e->GetObjectArrayElement(arr, i);
    if (!f) continue;
    jobject c = e->GetObjectField(f, fc), s = e->GetObjectField(f, fi);
    if (c && s) {
      Pt p{e->GetDoubleField(c, j.px), e->GetDoubleField(c, j.py), 0, e->GetIntField(s, fid), e->GetShortField(s, fpin), (int)i};
      if (p.x > -180 && p.x <= 180 && p.y > -90 && p.y <= 90) { p.my = mercY(p.y); t->pts.push_back(p); }  // point.isValid
    }
    e->DeleteLocalRef(f); if (c) e->DeleteLocalRef(c); if (s) e->DeleteLocalRef(s);
  }
  std::sort(t->pts.begin(), t->pts.end(), [](const Pt& a, const Pt& b) { return a.x < b.x || (a.x == b.x && a.idx < b.idx); });
  for (size_t i = 0; i < t->pts.size(); i++) {
    const Pt& p = t->pts[i];
    if (i == 0) { t->l = t->r = p.x; t->b = t->t = p.y; }
    t->l = std::min(t->l, p.x); t->r = std::max(t->r, p.x); t->b = std::min(t->b, p.y); t->t = std::max(t->t, p.y);
  }
  return reinterpret_cast<jlong>(t);
}

JNIEXPORT void FN(deleteTreeCpp)(JNIEnv*, jobject, jlong ptr) { delete tree(ptr); }

// getBoundingBoxCpp(Long): box(left, right, bottom, top) of the points; box(0,0,0,0) when empty.
JNIEXPORT jobject FN(getBoundingBoxCpp)(JNIEnv* e, jobject, jlong ptr) {
  jclass bc = e->FindClass(DT "coordinateClass/box");
  jmethodID ctor = bc ? e->GetMethodID(bc, "<init>", "(DDDD)V") : 0;
  if (!ctor) return 0;
  Tree empty, *t = ptr ? tree(ptr) : &empty;
  return e->NewObject(bc, ctor, t->l, t->r, t->b, t->t);  // box(left, right, bottom, top)
}

// getPointsWithinDistanceCpp(Array<point>, Double, Long): every point whose plain-degree distance
// (point.distanceTo) to some query point is <= distance, as single spots, in input order.
JNIEXPORT jobjectArray FN(getPointsWithinDistanceCpp)(JNIEnv* e, jobject, jobjectArray qs, jdouble d, jlong ptr) {
  J j(e);
  if (!j.ok) return 0;
  std::vector<Out> outs;
  static const std::vector<Pt> none;
  const std::vector<Pt>& pts = ptr ? tree(ptr)->pts : none;
  std::vector<char> hit(pts.size(), 0);
  jsize n = qs ? e->GetArrayLength(qs) : 0;
  for (jsize i = 0; d >= 0 && i < n; i++) {
    jobject q = e->GetObjectArrayElement(qs, i);
    if (!q) continue;
    double qx = e->GetDoubleField(q, j.px), qy = e->GetDoubleField(q, j.py);
    e->DeleteLocalRef(q);
    auto it = std::lower_bound(pts.begin(), pts.end(), qx - d, [](const Pt& p, double v) { return p.x < v; });
    for (; it != pts.end() && it->x <= qx + d; ++it)
      if (d2(it->x, it->y, qx, qy) <= d * d) hit[it - pts.begin()] = 1;
  }
  std::vector<const Pt*> found;
  for (size_t i = 0; i < pts.size(); i++) if (hit[i]) found.push_back(&pts[i]);
  std::sort(found.begin(), found.end(), [](const Pt* a, const Pt* b) { return a->idx < b->idx; });
  for (const Pt* p : found) outs.push_back(spotOut(p));
  return j.array(outs);
}

// getPointsCpp(box, Double, Long): the points in the region (edges included). Taken in input
// order, each unclaimed point claims the unclaimed points closer than the merge radius
// sqrt(region width * Mercator height) / density (all in degrees; density <= 0 or huge: no merging).
// A group of >= kMinClusterCount points not all at one spot is a cluster: count = members,
// coordinate = centroid, ID = -2 - first member's ID (never a spot ID), pin -1, no overlap array.
// A smaller group gives its spots: count 1, own coordinate/ID/pin, weight 1; points within
// kMinRadius of one another form one entry: count = members, the first member's coordinate and
// ID, overlappingPoints = all members' spotIDType in input order.
JNIEXPORT jobjectArray FN(getPointsCpp)(JNIEnv* e, jobject, jobject region, jdouble density, jlong ptr) {
  J j(e);
  if (!j.ok) return 0;
  std::vector<Out> outs;
  jclass bc = region ? e->GetObjectClass(region) : 0;
  if (!bc || !ptr) return j.array(outs);
  double v[4];
  const char* names[4] = {"left", "right", "bottom", "top"};
  for (int i = 0; i < 4; i++) {
    jfieldID f = e->GetFieldID(bc, names[i], "D");
    if (!f) return 0;
    v[i] = e->GetDoubleField(region, f);
  }
  double l = v[0], r = v[1], b = v[2], t = v[3];
  if (!(l == l && r == r && b == b && t == t)) return j.array(outs);
  while (l > r) r += 360;  // as box.unwrap()
  if (b > t) std::swap(b, t);
  const std::vector<Pt>& pts = tree(ptr)->pts;
  // points in the region; a region across the antimeridian takes points shifted by +-360
  std::vector<Cand> cs;
  bool all = r - l >= 360;
  for (int k = all ? 0 : -2; k <= (all ? 0 : 2); k++) {
    double lo = all ? -1e9 : l - 360.0 * k, hi = all ? 1e9 : r - 360.0 * k;
    auto it = std::lower_bound(pts.begin(), pts.end(), lo, [](const Pt& p, double v) { return p.x < v; });
    for (; it != pts.end() && it->x <= hi; ++it)
      if (it->y >= b && it->y <= t) cs.push_back(Cand{&*it, it->x + 360.0 * k});
  }
  std::sort(cs.begin(), cs.end(), [](const Cand& a, const Cand& c) { return a.p->idx < c.p->idx; });
  // merge radius in (longitude, Mercator y) degrees: region size / density; no clustering below kMinRadius
  double rad = std::sqrt(std::min(r - l, 360.0) * (mercY(t) - mercY(b))) / density;
  if (!(density > 0) || !(rad > kMinRadius)) rad = kMinRadius;
  auto cell = [rad](double v) { return (long long)std::floor(v / rad); };
  auto key = [](long long cx, long long cy) { return cx * 4294967296LL + (cy & 0xffffffffLL); };
  std::unordered_map<long long, std::vector<int>> grid;
  for (size_t i = 0; i < cs.size(); i++) grid[key(cell(cs[i].x), cell(cs[i].p->my))].push_back((int)i);
  std::vector<char> used(cs.size(), 0);
  for (size_t s = 0; s < cs.size(); s++) {
    if (used[s]) continue;
    const Cand& sc = cs[s];
    std::vector<int> g;  // the unclaimed points closer than rad to the seed (the first in input order)
    long long cx = cell(sc.x), cy = cell(sc.p->my);
    for (long long dx = -1; dx <= 1; dx++)
      for (long long dy = -1; dy <= 1; dy++) {
        auto f = grid.find(key(cx + dx, cy + dy));
        if (f == grid.end()) continue;
        for (int c : f->second)
          if (!used[c] && d2(cs[c].x, cs[c].p->my, sc.x, sc.p->my) < rad * rad) { used[c] = 1; g.push_back(c); }
      }
    std::sort(g.begin(), g.end());
    bool oneSpot = true;
    for (int c : g) oneSpot = oneSpot && d2(cs[c].x, cs[c].p->my, sc.x, sc.p->my) <= kMinRadius * kMinRadius;
    if (!oneSpot && (int)g.size() >= kMinClusterCount) {  // cluster: centroid, no own spot ID
      double x = 0, y = 0;
      for (int c : g) { x += cs[c].x; y += cs[c].p->y; }
      x /= g.size(); y /= g.size();
      while (x > 180) x -= 360;
      while (x <= -180) x += 360;
      outs.push_back(Out{x, y, -2 - sc.p->id, (jshort)-1, (int)g.size(), {}});
      continue;
    }
    // a small group: split into spots; points at one spot become one overlapping entry
    std::vector<std::vector<int>> sites;
    for (int c : g) {
      size_t k = 0;
      while (k < sites.size() && d2(cs[c].x, cs[c].p->my, cs[sites[k][0]].x, cs[sites[k][0]].p->my) > kMinRadius * kMinRadius) k++;
      if (k == sites.size()) sites.push_back({});
      sites[k].push_back(c);
    }
    for (const std::vector<int>& site : sites) {
      Out o = spotOut(cs[site[0]].p);
      o.count = (int)site.size();
      if (site.size() > 1) for (int c : site) o.overlap.push_back(cs[c].p);
      outs.push_back(o);
    }
  }
  return j.array(outs);
}

}  // extern "C"
